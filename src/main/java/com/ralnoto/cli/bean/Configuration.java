package com.ralnoto.cli.bean;

import com.ralnoto.engine.FileSetElement;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.List;

/**
 * Maps the configuration root element read by doc-download and doc-deploy. It mirrors the
 * configuration of the plugin's goals; fileSets wraps the fileSet elements.
 */
@XStreamAlias("configuration")
//CHECKSTYLE:OFF
public class Configuration {
    private List<FileSetElement> fileSets;

    private boolean skip;

    private boolean dryRun;

    private boolean verbose;

    private String ftpServer;

    private String ftpUser;

    private String ftpPassword;

    private String tcUsername;

    private String tcPassword;

    public List<FileSetElement> getFileSets() {
        return fileSets;
    }

    public boolean isSkip() {
        return skip;
    }

    public boolean isDryRun() {
        return dryRun;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public String getFtpServer() {
        return ftpServer;
    }

    public String getFtpUser() {
        return ftpUser;
    }

    public String getFtpPassword() {
        return ftpPassword;
    }

    public String getTcUsername() {
        return tcUsername;
    }

    public String getTcPassword() {
        return tcPassword;
    }
}
