/*
 * Models one part-release element read by XStream: scalar fields, repeated product releases,
 * baselines, references, dependencies and activities, plus one nested availabilities block. Beyond
 * accessors it derives display values: a baseline summary sentence, references filtered by type,
 * availability counts, and a purpose. When no purpose is given, one is guessed from the first
 * Activities entry. Several helpers read availabilities, activities, baselines or references
 * directly and so need them present.
 */
package com.ralnoto.xml;

import com.ralnoto.Localizer;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@XStreamAlias("part-release")
//CHECKSTYLE:OFF
public class PartRelease implements Serializable {
    @XStreamAlias("codename")
    private String codename;

    @XStreamAlias("part")
    private Part part;

    @XStreamAlias("version")
    private String version;

    @XStreamAlias("status")
    private String status;

    @XStreamAlias("purpose")
    private String purpose;

    @XStreamAlias("test-level")
    private String testLevel;

    /**
     * The implicit collections below read repeated child elements that sit directly under
     * part-release with no wrapper element.
     */
    @XStreamImplicit(itemFieldName = "product-release")
    private ArrayList<ProductRelease> productReleases;

    @XStreamImplicit(itemFieldName = "baseline")
    private ArrayList<String> baselines;

    /**
     * A single nested element, not a list; every availability getter and count below goes through
     * this field.
     */
    @XStreamAlias("availabilities")
    Availabilities availabilities;

    @XStreamImplicit(itemFieldName = "reference")
    private ArrayList<Reference> references;

    @XStreamImplicit(itemFieldName = "dependencies")
    private ArrayList<Dependencies> dependencies;

    @XStreamImplicit(itemFieldName = "activities")
    private ArrayList<Activities> activities;

    public String getCodename() {
        return codename;
    }

    public void setCodename(String codename) {
        this.codename = codename;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * A blank or missing purpose falls back to one derived from the activities, so this may return
     * a localized text or an empty string instead of the stored value.
     */
    public String getPurpose() {
        if (purpose == null || purpose.trim().isEmpty()) {
            return guessPurposeFromActivities();
        } else {
            return purpose;
        }

    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public ArrayList<String> getBaselines() {
        return baselines;
    }

    public void setBaselines(ArrayList<String> baselines) {
        this.baselines = baselines;
    }

    public ArrayList<Reference> getReferences() {
        return references;
    }

    public void setReferences(ArrayList<Reference> references) {
        this.references = references;
    }

    public Part getPart() {
        return part;
    }

    public void setPart(Part part) {
        this.part = part;
    }

    public ArrayList<Dependencies> getDependencies() {
        return dependencies;
    }

    public void setDependencies(ArrayList<Dependencies> dependencies) {
        this.dependencies = dependencies;
    }

    public ArrayList<Activities> getActivities() {
        return activities;
    }

    /**
     * Returns the merged, sorted list of the first Activities entry; unlike
     * getCurrentReleaseActivities it has no empty check, so activities must hold at least one
     * entry.
     */
    public List<PartReleaseActivity> getLastActivities() {
        return activities.get(0).getActivities();
    }

    public ArrayList<ProductRelease> getProductReleases() {
        return productReleases;
    }

    public void setProductReleases(ArrayList<ProductRelease> productReleases) {
        this.productReleases = productReleases;
    }

    public String getTestLevel() {
        return testLevel;
    }

    public void setTestLevel(String testLevel) {
        this.testLevel = testLevel;
    }

    public ArrayList<Global> getGlobalAvailabilities() {
        return this.availabilities.getGlobals();
    }

    public ArrayList<Feature> getFeatureAvailabilities() {
        return this.availabilities.getFeatures();
    }

    public ArrayList<Other> getOtherAvailabilities() {
        return this.availabilities.getOther();
    }

    /**
     * Returns 0 when availabilities has no globals list, but availabilities itself must be
     * present.
     */
    public int getGlobalAvailabilitiesCount() {
        ArrayList<Global> globals = this.availabilities.getGlobals();

        return (globals == null) ? 0 : globals.size();
    }

    /**
     * The first Activities entry is taken as the current release; null is returned when the list
     * is null or empty.
     */
    public Activities getCurrentReleaseActivities() {
        if (this.getActivities() != null && !this.getActivities().isEmpty()) {
            return this.getActivities().get(0);
        }
        return null;
    }

    public int getFeatureAvailabilitiesCount() {
        ArrayList<Feature> features = this.availabilities.getFeatures();

        return (features == null) ? 0 : features.size();
    }

    /**
     * Needs at least one global entry; there is no size check here.
     */
    public Global getFirstGlobal() {
        ArrayList<Global> globals = this.availabilities.getGlobals();

        return globals.get(0);
    }

    /**
     * Joins baselines into a sentence: ["A","B","C"] gives "A, B and C", ["A","B"] gives "A and
     * B", and an empty list gives "".
     */
    public String getHumanRedableBaselineSummary() {
        // A single baseline must be returned here, since in the loop index 0 would also be the
        // last index and would produce " and A".
        if (baselines.size() == 1)
            return baselines.get(0);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < baselines.size(); i++) {
            String baseline = baselines.get(i);
            if (i == baselines.size() - 1) {
                sb.append(" and ");
            } else if (i != 0) {
                sb.append(", ");
            }

            sb.append(baseline);
        }

        return sb.toString();
    }

    /**
     * Returns the references whose type equals documentType exactly, case-sensitive, in document
     * order.
     */
    public List<Reference> getDocumentTypeList(String documentType) {
        List<Reference> ret = new ArrayList<Reference>();

        // A null or empty type returns an immutable empty list; otherwise the returned list is new
        // and mutable.
        if (documentType == null || documentType.isEmpty()) {
            return Collections.emptyList();
        }

        for (Reference reference : this.references) {
            if (reference.getType().equals(documentType)) {
                ret.add(reference);
            }
        }

        return ret;
    }

    /**
     * Classifies the first Activities entry: Enh items mean new features and Epr items mean bug
     * fixing. With none of either, or no activities at all, the result is "".
     */
    private String guessPurposeFromActivities() {
        Activities currentReleaseActivities = this.getCurrentReleaseActivities();
        boolean ecrs = false;
        boolean eprs = false;

        if (currentReleaseActivities == null) {
            return "";
        }

        for (PartReleaseActivity activity : currentReleaseActivities.getActivities()) {
            if (activity instanceof Enh) {
                ecrs = true;
            } else if (activity instanceof Epr) {
                eprs = true;
            }
        }

        // Both kinds together pick the combined message; for example one Enh and two Epr give
        // BugFixingAndNewFeatures.
        if (ecrs && eprs) {
            return Localizer.localize("Messages.Purpose.BugFixingAndNewFeatures");
        } else if (ecrs) {
            return Localizer.localize("Messages.Purpose.NewFeatures");
        } else if (eprs) {
            return Localizer.localize("Messages.Purpose.BugFixing");
        } else {
            return "";
        }
    }
}
