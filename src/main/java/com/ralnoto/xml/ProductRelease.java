package com.ralnoto.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

/**
 * Maps one product-release element: a product and the version it is released in.
 */
@XStreamAlias("product-release")
//CHECKSTYLE:OFF
public class ProductRelease implements Serializable {
    @XStreamAlias("name")
    private String name;

    @XStreamAlias("version")
    private String version;

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
