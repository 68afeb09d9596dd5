/*
 * Entry point of the media scanner extension: each createContext call returns a new
 * MediaScannerExtensionContext, initialize does nothing, and dispose clears the static context
 * reference.
 */
package com.evmeren.ane.mediascanner;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class MediaScannerExtension implements FREExtension {
    
    public static FREContext context;
    
    @Override
    public FREContext createContext(String extId) {
        return new MediaScannerExtensionContext();
    }
    
    @Override
    public void initialize() {
    
    }
    
    @Override
    public void dispose() {
    
        context = null;
    
    }
}
