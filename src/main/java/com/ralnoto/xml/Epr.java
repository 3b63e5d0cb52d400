/*
 * Holds one problem report that XStream reads from its name, description, comment and reference
 * child elements. It is exposed through PartReleaseActivity with the fixed type EPR, so code
 * working on mixed activities can tell it from an enhancement. The setters let later code replace
 * the values that were read.
 */
package com.ralnoto.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Maps one epr element, an problem report. Instances are ordered by name.
 */
@XStreamAlias("epr")
//CHECKSTYLE:OFF
public class Epr implements PartReleaseActivity, Comparable<Epr> {
    @XStreamAlias("name")
    private String name;

    @XStreamAlias("description")
    private String description;

    @XStreamAlias("comment")
    private String comment;

    @XStreamAlias("reference")
    private Reference reference;

    @Override
    public String getType() {
        // The type is a constant, not taken from the XML, so every epr element reports EPR.
        return "EPR";
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String desc) {
        this.description = desc;
    }

    @Override
    public String getComment() {
        return comment;
    }

    @Override
    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public Reference getReference() {
        return reference;
    }

    @Override
    public void setReference(Reference ref) {
        this.reference = ref;
    }

    /**
     * The uri of the reference, or null when there is no reference.
     */
    @Override
    public String getUri() {
        return (reference != null) ? reference.getUri() : null;
    }

    @Override
    public int compareTo(Epr other) {
        // Names are compared with String.compareTo, so ordering is case-sensitive and by character
        // code: EPR-100 comes before EPR-20. A null name on either side throws
        // NullPointerException.
        return name.compareTo(other.getName());
    }
}
