/*
 * Asks the Android media scanner to index one MP3 path passed from ActionScript. It returns true
 * once the scan is requested and sends a REFRESHED status event when the scan completes, while
 * non-MP3 paths return false without scanning.
 */
package com.evmeren.ane.mediascanner.functions;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.evmeren.ane.mediascanner.MediaScannerExtensionContext;

public class RefreshFunction implements FREFunction {
	
    @Override
    public FREObject call(FREContext context, FREObject[] args) {

        FREObject result = null;
        MediaScannerExtensionContext cnt = (MediaScannerExtensionContext) context;

        try {
        	
        	// The first argument must be a path string; a missing argument or a failed conversion
        	// goes to the catch block.
        	final String file = args[0].getAsString();
        	
        	// Only MP3 files are handed to the media scanner
        	if (!file.endsWith(".mp3")) {
        		// The match is case-sensitive, so a path ending in .MP3 also returns false.
        		return FREObject.newObject(false);
        	}
        	
        	// A null mime type array lets the scanner guess the type from the file extension.
        	MediaScannerConnection.scanFile(cnt.getActivity(), new String[] {file}, null,
        			new MediaScannerConnection.OnScanCompletedListener() {

				@Override
				public void onScanCompleted(String path, Uri uri) {
					// Runs when the scanner finishes, independently of the value already returned.
					cnt.dispatchResultEvent("REFRESHED");
					
				} });
        	
            result = FREObject.newObject(true);
        } catch (Exception e) {
        	cnt.dispatchResultEvent("ERROR", "Error encountered checking if supported");
        }

        return result;
    }
}
