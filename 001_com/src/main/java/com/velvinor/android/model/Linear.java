/*
 * Holds the linear part of a creative: a duration, media files, tracking events and a
 * click-through URL. DataHandler stores the ClickThrough element's text in AudioActionURL.
 */
package com.velvinor.android.model;

import java.util.ArrayList;

public class Linear {
    /**
     * Kept as the raw element text, with no parsing into a number or time.
     */
    private String duration;
    private ArrayList<MediaFiles> mediaFiles;
    private ArrayList<TrackingEvents> trackingEvents;
    private String AudioActionURL;

    /**
     * Both lists start empty because DataHandler appends to them through the getters as it meets
     * MediaFile and Tracking elements.
     */
    public Linear(){
        mediaFiles = new ArrayList<MediaFiles>();
        trackingEvents = new ArrayList<TrackingEvents>();
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public ArrayList<MediaFiles> getMediaFiles() {
        return mediaFiles;
    }

    public void setMediaFiles(ArrayList<MediaFiles> mediaFiles) {
        this.mediaFiles = mediaFiles;
    }

    public ArrayList<TrackingEvents> getTrackingEvents() {
        return trackingEvents;
    }

    public void setTrackingEvents(ArrayList<TrackingEvents> trackingEvents) {
        this.trackingEvents = trackingEvents;
    }

    public String getAudioActionURL() {
        return AudioActionURL;
    }

    public void setAudioActionURL(String audioActionURL) {
        AudioActionURL = audioActionURL;
    }
}
