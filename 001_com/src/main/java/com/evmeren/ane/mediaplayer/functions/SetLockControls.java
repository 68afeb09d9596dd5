/*
 * Sets the shared player service's lockControls flag from the single Boolean argument. A type
 * mismatch, invalid object or wrong-thread error is reported as an ERROR event, and the call
 * returns null.
 */
package com.evmeren.ane.mediaplayer.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.evmeren.ane.mediaplayer.MediaPlayerExtensionContext;

public class SetLockControls implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] params) {
        MediaPlayerExtensionContext cnt = (MediaPlayerExtensionContext) context;
            
        try {    
            // The field is assigned only if getAsBool succeeds, so on any caught error the
            // previous value stays in place.
            MediaPlayerExtensionContext.Service.lockControls = params[0].getAsBool();
        }
        catch (FRETypeMismatchException e) {
            cnt.dispatchEvent("ERROR", "Type Mismatch Exception: " + e.getMessage());
        }
        catch (FREInvalidObjectException e) {
            cnt.dispatchEvent("ERROR", "Invalid Object Exception: " + e.getMessage());
        }
        catch (FREWrongThreadException e) {
            cnt.dispatchEvent("ERROR", "Wrong Thread Exception: " + e.getMessage());
        }
        
        return null;
    }
    
}
