/*
 * Reports to ActionScript that the extension is supported by returning true. If creating that
 * Boolean object fails, it returns null and sends an ERROR status event instead.
 */
package com.evmeren.ane.mediascanner.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.evmeren.ane.mediascanner.MediaScannerExtensionContext;

public class SupportedFunction implements FREFunction {
	
    @Override
    public FREObject call(FREContext context, FREObject[] args) {

        // Stays null if newObject throws, so the caller sees null rather than false.
        FREObject result = null;
        MediaScannerExtensionContext cnt = (MediaScannerExtensionContext) context;

        try {
        	
            result = FREObject.newObject(true);
        } catch (Exception e) {
        	cnt.dispatchResultEvent("ERROR", "Error encountered checking if supported");
        }

        return result;
    }
}
