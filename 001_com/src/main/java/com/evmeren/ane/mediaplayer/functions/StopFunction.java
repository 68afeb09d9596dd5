/*
 * Forwards the ActionScript stop call to the shared player service in
 * MediaPlayerExtensionContext.Service and returns null, ignoring the parameters.
 */
package com.evmeren.ane.mediaplayer.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.evmeren.ane.mediaplayer.MediaPlayerExtensionContext;

public class StopFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] params) {
        MediaPlayerExtensionContext.Service.stop();
        return null;
    }
    
}
