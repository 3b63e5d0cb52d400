/*
 * Maps one monitored-dependency entry for XStream with component, required and tested versions and
 * a description. It has the same element names as LocalDependency but no required field, and it
 * only stores these values behind getters and setters.
 */
package com.ralnoto.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("monitored-dependency")
//CHECKSTYLE:OFF
public class MonitoredDependency {
    @XStreamAlias("component")
    String component;

    @XStreamAlias("required-version")
    String requiredVersion;

    @XStreamAlias("tested-version")
    String testedVersion;

    @XStreamAlias("description")
    String description;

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
}
