/*
 * Maps one integrates-packages entry for XStream: a name, required and tested versions, and a
 * description, each read from its own child element. The fields are package-private and reached
 * through plain getters and setters.
 */
package com.ralnoto.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("integrates-packages")
//CHECKSTYLE:OFF
public class IntegratedPackagesDependency {
    /**
     * Child element names carry an integrates-packages- prefix, unlike the other dependency types,
     * which use component, required-version and so on.
     */
    @XStreamAlias("integrates-packages-name")
    String name;

    @XStreamAlias("integrates-packages-required-version")
    String requiredVersion;

    @XStreamAlias("integrates-packages-tested-version")
    String testedVersion;

    @XStreamAlias("integrates-packages-description")
    String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}
