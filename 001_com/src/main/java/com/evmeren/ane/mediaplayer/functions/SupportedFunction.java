/*
 * Answers the support check with a true Boolean created on the native side, without inspecting the
 * device. If creating that value fails, an ERROR event is dispatched and null is returned instead.
 */
package com.evmeren.ane.mediaplayer.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.evmeren.ane.mediaplayer.MediaPlayerExtensionContext;

/**
  *     Low-level support check
  */

public class SupportedFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] params) {
        FREObject result = null;
        MediaPlayerExtensionContext cnt = (MediaPlayerExtensionContext) context;
        
        try {
            result = FREObject.newObject(true);
        } catch (Exception e ){
            cnt.dispatchEvent("ERROR", "Error encountered checking if supported");
        }
        
        return result;
    }
    
}
