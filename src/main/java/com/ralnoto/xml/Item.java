package com.ralnoto.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

/**
 * Maps one item element; its name is the path of the package archive.
 */
@XStreamAlias("item")
//CHECKSTYLE:OFF
public class Item implements Serializable {
    @XStreamAlias("name")
    private String name;

    public String getName() {
        return name;
    }
}
