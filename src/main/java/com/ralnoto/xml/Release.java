/*
 * Holds a whole release as XStream reads it. Each single child element fills a string field, and
 * each repeated item or part-release element adds one list entry in document order. There are no
 * setters, so values come only from deserialization. A missing element leaves its field null, and
 * that includes both lists, so callers must check before iterating. Example.release builds one
 * through ReleaseProcessor.processXml from edited example text.
 */
package com.ralnoto.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Maps the release root element of changes.xml. Items and part releases are repeated siblings,
 * with no wrapping element.
 */
@XStreamAlias("release")
//CHECKSTYLE:OFF
public class Release implements Serializable {
    @XStreamAlias("name")
    private String name;

    @XStreamAlias("version")
    private String version;

    @XStreamAlias("author")
    private String author;

    @XStreamAlias("contact")
    private String contact;

    @XStreamAlias("summary")
    private String summary;

    @XStreamAlias("description")
    private String description;

    @XStreamAlias("group")
    private String group;

    @XStreamAlias("arch")
    private String arch;

    /**
     * Two item siblings give a two-entry list. With no item elements the field stays null, not an
     * empty list.
     */
    @XStreamImplicit(itemFieldName = "item")
    private ArrayList<Item> items;

    @XStreamImplicit(itemFieldName = "part-release")
    private ArrayList<PartRelease> partReleases;

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getAuthor() {
        return author;
    }

    public String getContact() {
        return contact;
    }

    public String getSummary() {
        return summary;
    }

    public String getDescription() {
        return description;
    }

    public String getGroup() {
        return group;
    }

    public String getArch() {
        return arch;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    public ArrayList<PartRelease> getPartReleases() {
        return partReleases;
    }
}
