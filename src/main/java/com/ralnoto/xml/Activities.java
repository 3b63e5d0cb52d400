/*
 * Holds the activities of one released version as an XStream-mapped element with a version
 * attribute and repeated epr and enh children. getActivities merges both lists into one list of
 * PartReleaseActivity, which PartRelease uses to list and classify work.
 */
package com.ralnoto.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@XStreamAlias("activities")
//CHECKSTYLE:OFF
public class Activities implements Serializable {
    @XStreamAlias("released-in-version")
    @XStreamAsAttribute
    private String releaseVersion;

    @XStreamImplicit(itemFieldName = "epr")
    private ArrayList<Epr> eprs;

    @XStreamImplicit(itemFieldName = "enh")
    private ArrayList<Enh> enhs;

    public ArrayList<Epr> getEprs() {
        return eprs;
    }

    public void setEprs(ArrayList<Epr> eprs) {
        this.eprs = eprs;
    }

    public ArrayList<Enh> getEnhs() {
        return enhs;
    }

    public void setEnhs(ArrayList<Enh> enhs) {
        this.enhs = enhs;
    }

    public String getReleaseVersion() {
        return releaseVersion;
    }

    public void setReleaseVersion(String releaseVersion) {
        this.releaseVersion = releaseVersion;
    }

    /**
     * Enhancements come first, then problem reports, each group sorted by its natural order. The
     * sort happens in place on the stored lists, so later getEnhs and getEprs calls see them
     * sorted too. A null list is skipped, and the result is a new list each call.
     */
    public List<PartReleaseActivity> getActivities() {
        ArrayList<PartReleaseActivity> res = new ArrayList<>();

        if (enhs != null) {
            Collections.sort(enhs);
            res.addAll(enhs);
        }

        if (eprs != null) {
            Collections.sort(eprs);
            res.addAll(eprs);
        }

        return res;
    }
}
