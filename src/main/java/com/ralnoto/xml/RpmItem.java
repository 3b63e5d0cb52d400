/*
 * Holds one item string and a flag for skipping a packet validation, mapped by XStream to an
 * rpmItem element. Without aliases on the fields, their field names serve as the child element
 * names.
 */
package com.ralnoto.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("rpmItem")
//CHECKSTYLE:OFF
public class RpmItem {
    private String item;
    /**
     * A boolean field defaults to false, so the validation is skipped only when this is set
     * explicitly.
     */
    private boolean skipQbasePacketValidation;

    public String getItem() {
        return item;
    }
    public void setItem(String item) {
        this.item = item;
    }
    public boolean isSkipQbasePacketValidation() {
        return skipQbasePacketValidation;
    }
    public void setSkipQbasePacketValidation(boolean skipQbasePacketValidation) {
        this.skipQbasePacketValidation = skipQbasePacketValidation;
    }
}
