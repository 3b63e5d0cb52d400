package com.ralnoto.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

/**
 * Maps the part element of a part release.
 */
@XStreamAlias("part")
//CHECKSTYLE:OFF
public class Part implements Serializable {
    @XStreamAlias("name")
    private String name;

    public String getName() {
        return name;
    }
}
