package com.evmeren.ane.mediaplayer;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * Entry point the runtime calls to obtain the native context; every ActionScript call goes through
 * that context.
 */
public class MediaPlayerExtension implements FREExtension {

	public static FREContext context;
	
	/**
	 * Provide a new context for this ANE.
	 */
	@Override
	public FREContext createContext(String extId) {
		// extId is only logged; it does not select a different context type.
		Log.d("MediaPlayerANE", "createContext: " + extId);
		
		context = new MediaPlayerExtensionContext();
		return context;
	}
	
	/**
	 * Called when the extension is initialised; only logs.
	 */
	@Override
	public void initialize() {
		Log.d("MediaPlayerANE", "initialize()");
	}
	

	/**
	 * De-comission this Extension
	 */
	@Override
	public void dispose() {
		Log.d("MediaPlayerANE", "dispose()");
		
		// Destroy the Context so that it can perform its cleanup
		context.dispose();
		context = null;
	}

}
