/*
 * Turns the context's debug logging on or off from a boolean passed by ActionScript.
 */
package com.evmeren.ane.mediaplayer.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.evmeren.ane.mediaplayer.MediaPlayerExtensionContext;

public class SetDebugFunction implements FREFunction{
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		MediaPlayerExtensionContext cnt = (MediaPlayerExtensionContext) context;
		
		try {
			// The flag is static, so the change applies to debug() in every context; if the
			// argument cannot be read as a boolean, the flag keeps its old value.
			MediaPlayerExtensionContext.DebugEnabled = args[0].getAsBool();
			
		} catch (FRETypeMismatchException e) {
			// Each of these failures is sent as an ERROR event with its own message prefix, and
			// the function still returns null.
			cnt.dispatchEvent("ERROR", "Type Mismatch Exception: " + e.getMessage());
		} catch (FREInvalidObjectException e) {
			cnt.dispatchEvent("ERROR", "Invalid Object Exception: " + e.getMessage());
		} catch (FREWrongThreadException e) {
			cnt.dispatchEvent("ERROR", "Wrong Thread Exception: " + e.getMessage());
		}
		
		return null;
	}
}
