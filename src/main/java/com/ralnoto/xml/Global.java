package com.ralnoto.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

/**
 * Maps one global availability: its level (TQR, SDR, SCR, FCA, GCA, ...) and its risk.
 */
@XStreamAlias("global")
//CHECKSTYLE:OFF
public class Global implements Serializable {
    @XStreamAlias("level")
    private String level;

    @XStreamAlias("risk")
    private String risk;

    public String getLevel() {
        return level;
    }

    public String getRisk() {
        return risk;
    }
}
