package com.ralnoto.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

/**
 * Maps one other availability: the name it applies to and its level.
 */
@XStreamAlias("other")
//CHECKSTYLE:OFF
public class Other implements Serializable {
    @XStreamAlias("name")
    private String name;

    @XStreamAlias("level")
    private String level;

    public String getName() {
        return name;
    }

    public String getLevel() {
        return level;
    }
}
