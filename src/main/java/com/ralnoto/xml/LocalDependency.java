/*
 * Maps one local-dependency entry for XStream: component, required and tested versions,
 * description and a required marker, each read from its own child element. The class only stores
 * these values behind getters and setters.
 */
package com.ralnoto.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("local-dependency")
//CHECKSTYLE:OFF
public class LocalDependency {
    @XStreamAlias("component")
    String component;

    @XStreamAlias("required-version")
    String requiredVersion;

    @XStreamAlias("tested-version")
    String testedVersion;

    @XStreamAlias("description")
    String description;

    /**
     * The required marker is kept as the raw element text in a String, not parsed to a boolean, so
     * callers must interpret its value themselves.
     */
    @XStreamAlias("required")
    String required;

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

    public String getRequired() {
        return required;
    }

    public void setRequired(String required) {
        this.required = required;
    }
}
