/*
 * Returns the service's lockControls field to ActionScript as a boolean.
 */
package com.evmeren.ane.mediaplayer.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.evmeren.ane.mediaplayer.MediaPlayerExtensionContext;

public class GetLockControls implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		MediaPlayerExtensionContext cnt = (MediaPlayerExtensionContext) context;
		FREObject result = null;
		
		try {
			// Reads the public field directly from the connected service; Service must be set
			// before this runs.
			result = FREObject.newObject(MediaPlayerExtensionContext.Service.lockControls);
  		}
		catch (FREWrongThreadException e) {
			// A wrong-thread failure is sent as an ERROR event, and the caller then receives null.
			cnt.dispatchEvent("ERROR", "Wrong Thread Exception: " + e.getMessage());
		}
		
		return result;
	}

}
