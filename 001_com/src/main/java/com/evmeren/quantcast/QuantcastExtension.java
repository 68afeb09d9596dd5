/*
 * AIR entry point for the analytics extension. createContext logs the extension id, builds a
 * QuantcastExtensionContext and keeps the newest one in a static field. dispose releases that
 * context and clears the field.
 */
package com.evmeren.quantcast;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class QuantcastExtension implements FREExtension {


    public static FREContext context;

    @Override
    public FREContext createContext(String extId) {
        Log.d("QuantcastANE", "QuantcastExtension.createContext(" + extId + ")");
        // Replaces any earlier reference, so dispose only reaches this newest context.
        context = new QuantcastExtensionContext();
        return context;
    }

    @Override
    public void initialize() {
        Log.d("QuantcastANE", "QuantcastExtension.initialize()");
    }

    @Override
    public void dispose() {
        Log.d("QuantcastANE", "QuantcastExtension.dispose()");
        if (context != null) {
            context.dispose();
        }
        context = null;
    }

}
