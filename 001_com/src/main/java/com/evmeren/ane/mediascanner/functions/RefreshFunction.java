/*
 * Asks Android's media scanner to index one file path and reports completion through a REFRESHED
 * event. The call returns false at once for a path not ending in .mp3 and true once the scan is
 * requested. It returns null, after an ERROR event, if reading the argument or requesting the scan
 * throws.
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
    public FREObject call(FREContext context, FREObject[] params) {
        FREObject result = null;
        final MediaScannerExtensionContext cnt = (MediaScannerExtensionContext) context;
        try {
            String file = params[0].getAsString();
            // The suffix test is case-sensitive, so a path such as song.MP3 returns false without
            // scanning.
            if (!file.endsWith(".mp3")){
                result = FREObject.newObject(false);
            } else {
                // scanFile only requests the scan and the listener fires later, so a true result
                // means the scan was started, not finished.
                MediaScannerConnection.scanFile( cnt.getActivity(), 
                        new String[]{ file },
                        null, 
                        new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            // The callback ignores the path and uri it receives and sends only the
                            // REFRESHED code.
                            cnt.dispatchResultEvent("REFRESHED");
                        }
                });
                result = FREObject.newObject(true);
            }
        }
        catch (Exception e ){
            cnt.dispatchResultEvent("ERROR", "Error encountered checking if supported");
        }
        
        return result;
    }
    
}
