/*
 * Maps a dependencies element for XStream: an mc-version attribute plus five kinds of dependency
 * entries. Each kind is an implicit collection, so its items appear as repeated child elements
 * named by itemFieldName, with no wrapper element. The class only stores and hands back these
 * lists; the getters return the stored lists themselves, so changes made through them change this
 * object.
 */
package com.ralnoto.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("dependencies")
//CHECKSTYLE:OFF
public class Dependencies {
    /**
     * XStreamAsAttribute writes the value as mc-version="..." on the dependencies element rather
     * than as a child element.
     */
    @XStreamAlias("mc-version")
    @XStreamAsAttribute
    private String mcVersion;

    /**
     * Each platform-dependency child element becomes one PlatformDependency in this list, in
     * document order.
     */
    @XStreamImplicit(itemFieldName="platform-dependency")
    private ArrayList<PlatformDependency> platformDependencies;

    /**
     * The item name third-part-dependency must match the element name used in the XML exactly for
     * entries to be read into this list.
     */
    @XStreamImplicit(itemFieldName="third-part-dependency")
    private ArrayList<ThirdPartDependency> thirdPartDependencies;

    @XStreamImplicit(itemFieldName="local-dependency")
    private ArrayList<LocalDependency> localDependencies;

    @XStreamImplicit(itemFieldName="monitored-dependency")
    private ArrayList<MonitoredDependency> monitoredDependencies;

    /**
     * Item elements here are named integrates-packages, the same name IntegratedPackagesDependency
     * is aliased to.
     */
    @XStreamImplicit(itemFieldName="integrates-packages")
    private ArrayList<IntegratedPackagesDependency> integratesPackages;

    public String getMcVersion() {
        return mcVersion;
    }

    public void setMcVersion(String mcVersion) {
        this.mcVersion = mcVersion;
    }

    public ArrayList<PlatformDependency> getPlatformDependencies() {
        return platformDependencies;
    }

    public void setPlatformDependencies(ArrayList<PlatformDependency> platformDependencies) {
        this.platformDependencies = platformDependencies;
    }

    public ArrayList<ThirdPartDependency> getThirdPartDependencies() {
        return thirdPartDependencies;
    }

    public void setThirdPartDependencies(ArrayList<ThirdPartDependency> thirdPartDependencies) {
        this.thirdPartDependencies = thirdPartDependencies;
    }

    public ArrayList<LocalDependency> getLocalDependencies() {
        return localDependencies;
    }

    public void setLocalDependencies(ArrayList<LocalDependency> localDependencies) {
        this.localDependencies = localDependencies;
    }

    public ArrayList<MonitoredDependency> getMonitoredDependencies() {
        return monitoredDependencies;
    }

    public void setMonitoredDependencies(ArrayList<MonitoredDependency> monitoredDependencies) {
        this.monitoredDependencies = monitoredDependencies;
    }

    public ArrayList<IntegratedPackagesDependency> getIntegratesPackages() {
        return integratesPackages;
    }

    public void setIntegratesPackages(ArrayList<IntegratedPackagesDependency> integratesPackages) {
        this.integratesPackages = integratesPackages;
    }

    public void setLocalDependencies() {

    }
}
