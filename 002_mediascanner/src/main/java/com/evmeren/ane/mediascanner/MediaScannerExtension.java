/*
 * Entry point of the native extension: each createContext call returns a new context that exposes
 * the media scanner functions to ActionScript.
 */
package com.evmeren.ane.mediascanner;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class MediaScannerExtension implements FREExtension {
	
	public static FREContext context;
	
	@Override
	public FREContext createContext(String id) {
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
