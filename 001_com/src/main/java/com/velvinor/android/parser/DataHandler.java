/*
 * Builds one Ad from SAX callbacks. startElement creates the model object for an element, or
 * raises a flag for an element whose text is wanted. characters appends text to tempVal while a
 * flag is up. endElement stores tempVal into the open object, clears it and lowers the flag. The
 * open creative, linear, media file, tracking event and companion sit in fields, so elements must
 * nest the way endElement expects, and one instance serves one document.
 */
package com.velvinor.android.parser;

import com.velvinor.android.model.Ad;
import com.velvinor.android.model.CompanionAds;
import com.velvinor.android.model.Creatives;
import com.velvinor.android.model.Linear;
import com.velvinor.android.model.MediaFiles;
import com.velvinor.android.model.TrackingEvents;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class DataHandler extends DefaultHandler {
    private Ad ad;
    private Creatives creative;
    private Linear linear;
    private MediaFiles mediaFiles;
    private TrackingEvents trackingEvents;
    private CompanionAds companions;
    /**
     * Text is gathered across calls because SAX may split one element's text over several
     * characters calls. Each endElement branch that reads it resets it to "" for the next element.
     */
    private String tempVal = "";

    /**
     * Only text read while one of these flags is true reaches tempVal. Whitespace between elements
     * is therefore ignored, but text inside a flagged element is kept untrimmed.
     */
    private boolean impression = false;
    private boolean duration = false;
    private boolean mediaFile = false;
    private boolean tracking = false;
    private boolean clickThrough = false;
    private boolean companionClickThrough = false;
    private boolean staticResource = false;
    private boolean advertiser = false;

    public Ad getAd(){
        return ad;
    }

    @Override
    public void startDocument() throws SAXException {
        // A fresh Ad for each document, so getAd returns null until a parse has started.
        ad = new Ad();
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if (localName.equalsIgnoreCase("Ad")) {
            // Long.parseLong throws NumberFormatException when the id attribute is missing or not
            // numeric. That ends the parse, and XMLParser's general Exception branch reports it.
            ad.setAdID(Long.parseLong(attributes.getValue("id")));
        } else if (localName.equalsIgnoreCase("Impression")) {
            impression = true;
        } else if (localName.equalsIgnoreCase("Creatives")) {
            // One Creatives object is created when the Creatives element opens and added to the ad
            // only when it closes.
            creative = new Creatives();
        } else if (localName.equalsIgnoreCase("Linear")) {
            linear = new Linear();
        } else if (localName.equalsIgnoreCase("Duration")) {
            duration = true;
        } else if (localName.equalsIgnoreCase("MediaFile")) {
            // Attributes that are absent are stored as null.
            mediaFiles = new MediaFiles();
            mediaFiles.setDelivery(attributes.getValue("delivery"));
            mediaFiles.setType(attributes.getValue("type"));
            mediaFile = true;
        } else if (localName.equalsIgnoreCase("Tracking")) {
            trackingEvents = new TrackingEvents();
            trackingEvents.setEventType(attributes.getValue("event"));
            tracking = true;
        } else if (localName.equalsIgnoreCase("ClickThrough")) {
            clickThrough = true;
        } else if (localName.equalsIgnoreCase("Companion")) {
            companions = new CompanionAds();
            // Width and height must both be present and numeric, or NumberFormatException ends the
            // parse, as with the Ad id.
            companions.setWidth(Long.parseLong(attributes.getValue("width")));
            companions.setHeight(Long.parseLong(attributes.getValue("height")));
        } else if (localName.equalsIgnoreCase("CompanionClickThrough")) {
            companionClickThrough = true;
        } else if (localName.equalsIgnoreCase("StaticResource")) {
            staticResource = true;
        } else if (localName.equalsIgnoreCase("Advertiser")) {
            advertiser = true;
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName,
                           String qName) throws SAXException {
        // MediaFile, Duration and ClickThrough write into linear, so they must close inside an
        // open Linear or this throws NullPointerException. A Tracking outside it (a companion's)
        // is dropped.
        if (localName.equalsIgnoreCase("MediaFile")) {
            mediaFiles.setMediaURL(tempVal);
            linear.getMediaFiles().add(mediaFiles);
            tempVal = "";
            mediaFile = false;
        } else if (localName.equalsIgnoreCase("Duration")) {
            linear.setDuration(tempVal);
            tempVal = "";
            duration = false;
        } else if (localName.equalsIgnoreCase("Impression")) {
            ad.getImpressions().add(tempVal);
            tempVal = "";
            impression = false;
        } else if (localName.equalsIgnoreCase("Creatives")) {
            // If Creatives never opened, creative is still null here and a null entry is added.
            ad.getCreatives().add(creative);
        } else if (localName.equalsIgnoreCase("Tracking")) {
            trackingEvents.setEventURL(tempVal);
            if (linear != null) {
                linear.getTrackingEvents().add(trackingEvents);
            }
            tempVal = "";
            tracking = false;
        } else if (localName.equalsIgnoreCase("ClickThrough")) {
            linear.setAudioActionURL(tempVal);
            tempVal = "";
            clickThrough = false;
        } else if (localName.equalsIgnoreCase("Linear")) {
            creative.setLinear(linear);
            // Setting linear back to null makes the null check in the Tracking branch drop
            // tracking events outside a Linear. Clearing the other two fields keeps them from
            // leaking into a later Linear.
            linear = null;
            trackingEvents = null;
            mediaFiles = null;
        } else if (localName.equalsIgnoreCase("StaticResource")) {
            // A companion is attached to the creative only when its StaticResource closes. A
            // Companion without one is never attached.
            companions.setBannerURL(tempVal);
            tempVal = "";
            creative.setCompanionAds(companions);
            staticResource = false;
        } else if (localName.equalsIgnoreCase("CompanionClickThrough")) {
            companions.setClickThrough(tempVal);
            tempVal = "";
            companionClickThrough = false;
        } else if (localName.equalsIgnoreCase("Advertiser")) {
            ad.setAdvertiser(tempVal);
            tempVal = "";
            advertiser = false;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
            // Every branch appends the same way, so the chunks concatenate. For example, text "ab"
            // delivered as "a" then "b" leaves tempVal "ab".
            if(impression) {
                tempVal = tempVal + new String(ch, start, length);
            } else if(duration){
                tempVal = tempVal + new String(ch, start, length);
            }else if(mediaFile){
                tempVal = tempVal + new String(ch, start, length);
            }else if(tracking){
                tempVal = tempVal + new String(ch, start, length);
            }else if(clickThrough){
                tempVal = tempVal + new String(ch, start, length);
            }else if(companionClickThrough){
                tempVal = tempVal + new String(ch, start, length);
            }else if(staticResource){
                tempVal = tempVal + new String(ch, start, length);
            }else if(advertiser){
                tempVal = tempVal + new String(ch, start, length);
            }
    }

}
