/*
 * Reads one ActionScript object describing a track, passes its fields to the connected service,
 * builds the notification and starts playback. A missing service or any failure while reading the
 * object is reported as an ERROR status event, and nothing is thrown to the caller.
 */
package com.evmeren.ane.mediaplayer.functions;

import android.annotation.SuppressLint;
import android.util.Log;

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

public class PlayFunction implements FREFunction {

	@SuppressLint("NewApi")
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		MediaPlayerExtensionContext cnt = (MediaPlayerExtensionContext) context;
		
		// Without a connected service nothing is read, and the call ends after the ERROR event.
		if (MediaPlayerExtensionContext.Service == null) {
			cnt.dispatchEvent("ERROR", "Service is not created");
			return null;
		}
		
		try {
			// args[0] must have url, title, artist, album, coverURL, cover, duration and
			// shouldPlay properties; the fields are read in order, so a bad one stops the call
			// after the earlier setters have already run.
			FREObject data = args[0];
			MediaPlayerExtensionContext.Service.setURL(data.getProperty("url").getAsString());
			// The notification is created right after the URL is set, before title, artist, album
			// and cover reach the service.
			MediaPlayerExtensionContext.Service.createNotification();
			
			
			Log.d(MediaPlayerExtensionContext.TAG,"PlayFunction: Setting Title");
			MediaPlayerExtensionContext.Service.setTitle(data.getProperty("title").getAsString());
			
			Log.d(MediaPlayerExtensionContext.TAG,"PlayFunction: Setting Artist");
			MediaPlayerExtensionContext.Service.setArtist(data.getProperty("artist").getAsString());
			
			Log.d(MediaPlayerExtensionContext.TAG,"PlayFunction: Setting Album");
			MediaPlayerExtensionContext.Service.setAlbum(data.getProperty("album").getAsString());
			
			Log.d(MediaPlayerExtensionContext.TAG,"PlayFunction: Setting CoverURL");
			String coverURL = data.getProperty("coverURL").getAsString();
			
			Log.d(MediaPlayerExtensionContext.TAG,"PlayFunction: Setting Cover");
			// The cast requires cover to be a BitmapData object or null on the ActionScript side.
			FREBitmapData bits = (FREBitmapData)data.getProperty("cover");
			
			// The cover is replaced only when coverURL differs from the one the service holds, so
			// playing a track with the same cover again keeps the current image.
			if(!coverURL.equals(MediaPlayerExtensionContext.Service.getCoverURL()))
			{
				Log.d(MediaPlayerExtensionContext.TAG,"PlayFunction: New Cover");
				// A bitmap supplied by ActionScript is used as it is; with a null bitmap the
				// service is given only the URL, through setCoverURLWithDownload.
				if(bits != null)
				{
					MediaPlayerExtensionContext.Service.setCoverURL(coverURL);
					MediaPlayerExtensionContext.Service.setCover(bits);
				}
				else
				{
					MediaPlayerExtensionContext.Service.setCoverURLWithDownload(coverURL);
				}
			}
	
			Log.d(MediaPlayerExtensionContext.TAG,"PlayFunction: Setting Duration");
			// duration is read as a double and passed to the service unchanged.
			MediaPlayerExtensionContext.Service.setDuration(data.getProperty("duration").getAsDouble());
			
			Log.d(MediaPlayerExtensionContext.TAG,"PlayFunction: Setting shouldPlay");
			// shouldPlay is set before play() so that the service can see it when play() runs.
			MediaPlayerExtensionContext.Service.setShouldPlay(data.getProperty("shouldPlay").getAsBool());
						
			Log.d(MediaPlayerExtensionContext.TAG,"PlayFunction: Playing");
			MediaPlayerExtensionContext.Service.play();
			

		 } catch (IllegalArgumentException e) {
			 // Each catch turns its exception into an ERROR event whose message begins with the
			 // exception kind, so the handler always returns null.
			 cnt.dispatchEvent("ERROR", "Illegal Argument Exception - " + e.getMessage());
		 } catch (SecurityException e) {
			 cnt.dispatchEvent("ERROR", "Security Exception - " + e.getMessage());
		 } catch (IllegalStateException e) {	
			 cnt.dispatchEvent("ERROR", "Illegal State Exception - " + e.getMessage());
		 }  catch (FRETypeMismatchException e) {		 
			 cnt.dispatchEvent("ERROR", "FRETypeMismatch Exception - " + e.getMessage());		 
		 } catch (FREInvalidObjectException e) {			 
			 cnt.dispatchEvent("ERROR", "FREInvalidObject Exception - " + e.getMessage());				 
		 } catch (FREASErrorException e) { 		 
			 cnt.dispatchEvent("ERROR", "FREASError Exception - " + e.getMessage());				 			 
		 } catch (FRENoSuchNameException e) {		 
			 cnt.dispatchEvent("ERROR", "FRENoSuchName Exception - " + e.getMessage());				 					 
		 }catch (FREWrongThreadException e) {
			 cnt.dispatchEvent("ERROR", "FREWrongThread Exception - " + e.getMessage());			 				 					 
		 }
		
		return null;
	}

}
