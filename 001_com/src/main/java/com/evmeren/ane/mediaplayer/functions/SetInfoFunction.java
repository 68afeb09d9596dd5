/*
 * Applies track metadata from an ActionScript object to the shared player service held in
 * MediaPlayerExtensionContext.Service. Each known property that reads as non-null is converted and
 * passed to its matching setter, in the fixed order title, artist, album, cover, duration,
 * coverURL. A url property only produces a WARNING event. Any FRE exception raised while reading
 * or converting a property becomes an ERROR event, and the call returns null when it completes.
 */
package com.evmeren.ane.mediaplayer.functions;

import com.adobe.fre.FREASErrorException;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FRENoSuchNameException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.evmeren.ane.mediaplayer.MediaPlayerExtensionContext;

public class SetInfoFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] params) {
        MediaPlayerExtensionContext cnt = (MediaPlayerExtensionContext) context;
    
        try{
            // params[0] is the info object, and each property is read from it twice: once for the
            // null test and once for the value.
            FREObject data = params[0];
            
            if (data.getProperty("url") != null){
                // Can set, but it will always be ignored
                cnt.dispatchEvent("WARNING", "Can't change URL of a track");
            }
            if (data.getProperty("title") != null){
                MediaPlayerExtensionContext.Service.setTitle( data.getProperty("title").getAsString() );
            }
            if (data.getProperty("artist") != null){
                MediaPlayerExtensionContext.Service.setArtist( data.getProperty("artist").getAsString() );
            }
            if (data.getProperty("album") != null){
                MediaPlayerExtensionContext.Service.setAlbum( data.getProperty("album").getAsString() );
            }
            if (data.getProperty("cover") != null){
                // The cover is passed by casting the property to the bitmap wrapper, not by
                // converting it to a primitive value.
                MediaPlayerExtensionContext.Service.setCover( (FREBitmapData) data.getProperty("cover") );
            }
            if (data.getProperty("duration") != null){
                // Duration is read as a double, so an integer from ActionScript such as 180
                // arrives as 180.0.
                MediaPlayerExtensionContext.Service.setDuration( data.getProperty("duration").getAsDouble() );
            }
            if (data.getProperty("coverURL") != null){
                MediaPlayerExtensionContext.Service.setCoverURL( data.getProperty("coverURL").getAsString() );
            }
        }
        catch (FRETypeMismatchException e) {
            // Because the steps run in order, a failure leaves earlier properties applied and
            // skips every later one. For example, a non-string artist keeps the new title but
            // leaves album, cover, duration and coverURL unchanged.
            cnt.dispatchEvent("ERROR", "Type Mismatch Exception: " + e.getMessage());
        }
        catch (FREInvalidObjectException e) {
            cnt.dispatchEvent("ERROR", "Invalid Object Exception: " + e.getMessage());
        }
        catch (FREWrongThreadException e) {
            cnt.dispatchEvent("ERROR", "Wrong Thread Exception: " + e.getMessage());
        }
        catch (IllegalStateException e) {
            cnt.dispatchEvent("ERROR", "Illegal State Exception: " + e.getMessage());
        }
        catch (FREASErrorException e) {
            cnt.dispatchEvent("ERROR", "FREASError Exception: " + e.getMessage());
        }
        catch (FRENoSuchNameException e) {
            cnt.dispatchEvent("ERROR", "No Such Name Exception: " + e.getMessage());
        }
        
        return null;
    }
    
}
