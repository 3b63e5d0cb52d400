/*
 * XStream fills each list from repeated global, feature or other elements placed directly under
 * availabilities, with no wrapping element. The getters return the stored lists themselves, so a
 * caller that changes one changes this instance.
 */
package com.ralnoto.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Maps one availabilities element. Each list stays null when its element is absent.
 */
@XStreamAlias("availabilities")
//CHECKSTYLE:OFF
public class Availabilities implements Serializable {
    /**
     * Each global element adds one entry, in document order, so three global siblings give a
     * three-entry list.
     */
    @XStreamImplicit(itemFieldName = "global")
    private ArrayList<Global> globals;

    @XStreamImplicit(itemFieldName = "feature")
    private ArrayList<Feature> features;

    @XStreamImplicit(itemFieldName = "other")
    private ArrayList<Other> other;

    public ArrayList<Global> getGlobals() {
        return globals;
    }

    public ArrayList<Feature> getFeatures() {
        return features;
    }

    public ArrayList<Other> getOther() {
        return other;
    }
}
