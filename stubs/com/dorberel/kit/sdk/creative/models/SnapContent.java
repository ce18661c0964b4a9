// Stand-in for the Snap Creative Kit (renamed com.dorberel.kit.sdk; the in-tree copy has only fragments):
// content sent to Snapchat, with an optional caption and attachment link. The three abstract
// members carry the names under which the in-tree SnapLensContent overrides them.
package com.dorberel.kit.sdk.creative.models;

import java.io.File;

public abstract class SnapContent {
    private String captionText;
    private String attachmentUrl;

    public void setCaptionText(String captionText) {
        this.captionText = captionText;
    }

    public String getCaptionText() {
        return captionText;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    /** The Snapchat screen the content opens, as a deep-link path. */
    public abstract String for_();

    /** The MIME type of the share intent. */
    public abstract String new_();

    /** The media file that is shared, or null. */
    public abstract File try_();
}
