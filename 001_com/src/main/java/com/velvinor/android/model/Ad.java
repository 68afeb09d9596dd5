/*
 * Holds one parsed ad: its numeric id, advertiser name, impression URLs and creatives. The getters
 * hand back the live lists, not copies, so a parser can fill them by appending.
 */
package com.velvinor.android.model;

import java.util.ArrayList;

public class Ad {
    private long AdID;
    private String advertiser;
    private ArrayList<String> impressions;
    private ArrayList<Creatives> creatives;

    /**
     * Both lists start empty so that appending through the getters never meets null.
     */
    public Ad(){
        impressions = new ArrayList<String>();
        creatives = new ArrayList<Creatives>();
    }

    public long getAdID() {
        return AdID;
    }

    public void setAdID(long adID) {
        AdID = adID;
    }

    public ArrayList<String> getImpressions() {
        return impressions;
    }

    public void setImpressions(ArrayList<String> impressions) {
        this.impressions = impressions;
    }

    public ArrayList<Creatives> getCreatives() {
        return creatives;
    }

    public void setCreatives(ArrayList<Creatives> creatives) {
        this.creatives = creatives;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }
}
