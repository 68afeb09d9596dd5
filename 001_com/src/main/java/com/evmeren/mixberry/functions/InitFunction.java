/*
 * Handles the ActionScript init call. It reads the SDK key from the first argument and passes it
 * to MixberryExtensionContext.init. Each FRE exception is turned into an ERROR event with a fixed
 * text.
 */
package com.evmeren.mixberry.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.evmeren.mixberry.MixberryExtensionContext;

public class InitFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] params) {
		// The cast holds because this wrapper is registered by
		// MixberryExtensionContext.getFunctions.
		MixberryExtensionContext cnt = (MixberryExtensionContext) context;
	        Log.d("MixberryANE","InitFunction()" );
		try {
		    		// params[0] is the SDK key. A non-string argument ends in the type-mismatch
		    		// branch, init is skipped and an ERROR event says so. The function always returns null.
		    		String key = params[0].getAsString();
		   		      // An IllegalStateException from reading the argument or from init itself
		   		      // ends in the first catch and is reported as "Failed to Init: Illegal
		   		      // State".
		   		      cnt.init(key);
		} catch (IllegalStateException e) {
            Log.d("MixBerryANE","Illegal State");
            cnt.dispatchError("Failed to Init: Illegal State");
		} catch (FRETypeMismatchException e) {
            Log.d("MixBerryANE","Type Mismatch");
            cnt.dispatchError("Failed to Init: Type Mismatch");
		} catch (FREInvalidObjectException e) {
            Log.d("MixBerryANE","Invalid Object");
            cnt.dispatchError("Failed to Init: Invalid Object");
		} catch (FREWrongThreadException e) {
            Log.d("MixBerryANE","Wrong Thread");
            cnt.dispatchError("Failed to Init: Wrong Thread");
		}
		return null;
	}

}
