/*
 * XStream-mapped fileSet element describing one file: its name, where to fetch it and where to
 * upload it. DownloadEngine reads sourcePath and retrieve, and DeployEngine reads the upload
 * paths.
 */
package com.ralnoto.engine;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

@XStreamAlias("fileSet")
public class FileSetElement {
    private String sourcePath;

    /**
     * Implicit collection: each repeated uploadPath child element adds one entry, with no wrapping
     * list element.
     */
    @XStreamImplicit(itemFieldName="uploadPath")
    private List<String> uploadPaths;

    /**
     * The same name is used in the source URL, the local copy and every upload destination.
     */
    private String fileName;

    // null, read as true, when XStream (which skips field initialisers) meets no retrieve attribute
    @XStreamAsAttribute
    private Boolean retrieve = true;

    public List<String> getUploadPath() {
        return uploadPaths;
    }

    public void setUploadPath(List<String> uploadPath) {
        this.uploadPaths = uploadPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public boolean isRetrieve() {
        return retrieve == null || retrieve;
    }

    public void setRetrieve(boolean retrieve) {
        this.retrieve = retrieve;
    }

    /**
     * Printed in DeployEngine's debug log for each fileset.
     */
    @Override
    public String toString() {
        return "FileSetElement{" +
                "sourcePath='" + sourcePath + '\'' +
                ", uploadPath='" + uploadPaths + '\'' +
                ", fileName='" + fileName + '\'' +
                ", retrieve=" + retrieve +
                '}';
    }
}
