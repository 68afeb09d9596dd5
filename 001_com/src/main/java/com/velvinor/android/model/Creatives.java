/*
 * Pairs one linear creative with an optional companion banner; both fields start as null until
 * their setters run.
 */
package com.velvinor.android.model;

/**
 * One Creatives element: its linear (audio) part and, when the ad has one, its companion banner.
 */
public class Creatives {
    private Linear linear;
    private CompanionAds companionAds;

    public Linear getLinear() {
        return linear;
    }

    public void setLinear(Linear linear) {
        this.linear = linear;
    }

    /**
     * Null when the ad has no companion banner.
     */
    public CompanionAds getCompanionAds() {
        return companionAds;
    }

    public void setCompanionAds(CompanionAds companionAds) {
        this.companionAds = companionAds;
    }
}
