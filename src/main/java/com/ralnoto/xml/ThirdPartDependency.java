/*
 * Maps one third-part-dependency entry for XStream: component, versions, description and an
 * optional license. It has the same shape and license rules as PlatformDependency, but this class
 * implements Serializable. The license getters return "" when no license is set.
 */
package com.ralnoto.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.io.Serializable;

@XStreamAlias("third-part-dependency")
//CHECKSTYLE:OFF
public class ThirdPartDependency implements Serializable {
    @XStreamAlias("component")
    String component;

    @XStreamAlias("required-version")
    String requiredVersion;

    @XStreamAlias("tested-version")
    String testedVersion;

    @XStreamAlias("description")
    String description;

    /**
     * The license is written as an attribute of the third-part-dependency element; it is optional,
     * and the getters below allow for its absence.
     */
    @XStreamAlias("license")
    @XStreamAsAttribute
    License license;

    public String getComponent() {
        return component;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public String getRequiredVersion() {
        return requiredVersion;
    }

    public void setRequiredVersion(String requiredVersion) {
        this.requiredVersion = requiredVersion;
    }

    public String getTestedVersion() {
        return testedVersion;
    }

    public void setTestedVersion(String testedVersion) {
        this.testedVersion = testedVersion;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the license description, or "" when no license is attached.
     */
    public String getLicense() {
        return (license != null) ? license.getDescription() : "";
    }

    /**
     * Returns the license URI under the same rule, "" when no license is attached.
     */
    public String getLicenseUri() {
        return (license != null) ? license.getUri() : "";
    }

    public void setLicense(License license) {
        this.license = license;
    }
}
