/*
 * Native extension context that maps ActionScript function names to their handler objects and
 * sends results back as asynchronous status events.
 */
package com.evmeren.ane.mediascanner;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.evmeren.ane.mediascanner.functions.RefreshFunction;
import com.evmeren.ane.mediascanner.functions.SupportedFunction;

import java.util.HashMap;
import java.util.Map;

public class MediaScannerExtensionContext extends FREContext {

	public MediaScannerExtensionContext() {

	}

	@Override
	public void dispose() {

	}

	@Override
	public Map<String, FREFunction> getFunctions() {

		// A new map is built on every call, so each lookup gets fresh function instances.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		
		functionMap.put("isSupported", new SupportedFunction());

		functionMap.put("refresh", new RefreshFunction());

		return functionMap;
	}
	
	/**
	 * Sends the code and level to the ActionScript side as an asynchronous status event.
	 */
	public void dispatchResultEvent(String code, String level) {
		dispatchStatusEventAsync(code, level);
	}
	
	/**
	 * Defaults the level to OK, so dispatchResultEvent("REFRESHED") sends code REFRESHED with
	 * level OK.
	 */
	public void dispatchResultEvent(String code) {
		dispatchResultEvent(code, "OK");
	}

}
