package com.ralnoto.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

/**
 * Maps one reference element. The type (PDF, NOTE, ...) is matched exactly by
 * PartRelease.getDocumentTypeList.
 */
@XStreamAlias("reference")
//CHECKSTYLE:OFF
public class Reference implements Serializable {
    @XStreamAlias("type")
    private String type;

    @XStreamAlias("name")
    private String name;

    @XStreamAlias("uri")
    private String uri;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }
}
