/*
 * Holds a template name and the final name paired with it. XStream maps it to a releaseItem
 * element, and it has only plain accessors with no validation.
 */
package com.ralnoto.engine;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("releaseItem")
public class ReleaseItem {

    private String templateName;
    private String finalName;

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getFinalName() {
        return finalName;
    }

    public void setFinalName(String finalName) {
        this.finalName = finalName;
    }
}
