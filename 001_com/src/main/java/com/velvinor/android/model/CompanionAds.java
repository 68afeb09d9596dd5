/*
 * Plain holder that a parser fills through the setters; until then the sizes are 0 and the strings
 * are null. Only the banner and click-through URLs have getters, so those are the values its
 * readers can take from it.
 */
package com.velvinor.android.model;

/**
 * The companion banner: its size, the image URL (StaticResource) and the click-through URL.
 */
public class CompanionAds {
    private long width;
    private long height;
    private String bannerURL;
    private String clickThrough;

    public void setWidth(long width) {
        this.width = width;
    }

    public void setHeight(long height) {
        this.height = height;
    }

    public String getBannerURL() {
        return bannerURL;
    }

    public void setBannerURL(String bannerURL) {
        this.bannerURL = bannerURL;
    }

    public String getClickThrough() {
        return clickThrough;
    }

    public void setClickThrough(String clickThrough) {
        this.clickThrough = clickThrough;
    }
}
