/*
 * Shared view of a release activity, implemented by the Enh and Epr items that Activities merges
 * into one list. It offers read access to the type, name, description, comment, reference and URI,
 * and setters for all but the type and URI.
 */
package com.ralnoto.xml;

import java.io.Serializable;

//CHECKSTYLE:OFF
public interface PartReleaseActivity extends Serializable {

    public String getType();

    public String getName();

    public String getDescription();

    public String getComment();

    public Reference getReference();

    public String getUri();

    public void setName(String name);

    public void setDescription(String desc);

    public void setComment(String comment);

    public void setReference(Reference ref);
}
