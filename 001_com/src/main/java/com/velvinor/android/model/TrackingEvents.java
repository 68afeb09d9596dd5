/*
 * Pairs a tracking event's type, taken from the Tracking element's event attribute, with the URL
 * read from that element's text.
 */
package com.velvinor.android.model;

public class TrackingEvents {
    private String eventType;
    private String eventURL;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventURL() {
        return eventURL;
    }

    public void setEventURL(String eventURL) {
        this.eventURL = eventURL;
    }

}
