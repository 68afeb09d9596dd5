/*
 * Holds one media file's attributes as set by its parser. Delivery and type can only be written
 * here, so getMediaURL is the one value read back, and it is null until setMediaURL runs.
 */
package com.velvinor.android.model;

/**
 * One MediaFile of a linear creative: its delivery, its MIME type and its URL (the element text).
 */
public class MediaFiles {
    private String delivery;
    private String type;
    private String mediaURL;

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMediaURL() {
        return mediaURL;
    }

    public void setMediaURL(String mediaURL) {
        this.mediaURL = mediaURL;
    }
}
