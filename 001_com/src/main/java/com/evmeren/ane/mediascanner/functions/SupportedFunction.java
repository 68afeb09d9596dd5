/*
 * Reports the media scanner extension as supported by returning a true Boolean, without any device
 * check. If creating that value fails, an ERROR result event is dispatched and null is returned.
 */
package com.evmeren.ane.mediascanner.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.evmeren.ane.mediascanner.MediaScannerExtensionContext;

public class SupportedFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] params) {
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
