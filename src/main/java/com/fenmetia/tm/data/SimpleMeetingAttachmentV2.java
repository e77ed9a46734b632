package com.fenmetia.tm.data;

/**
 * A meeting attachment reduced to what a notification mail shows: the link, its target window
 * and the text of the link.
 */
public class SimpleMeetingAttachmentV2 {
    private String contentUrl;
    private String target;
    private String displayName;

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
