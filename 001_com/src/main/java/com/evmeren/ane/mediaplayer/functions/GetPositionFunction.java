/*
 * Gets the playback position from the connected service and returns it to ActionScript as a
 * Number.
 */
package com.evmeren.ane.mediaplayer.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.evmeren.ane.mediaplayer.MediaPlayerExtensionContext;

public class GetPositionFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		MediaPlayerExtensionContext cnt = (MediaPlayerExtensionContext) context;
		FREObject result = null;
		
		// The position is fetched before the try block, so only the FREObject creation is covered
		// by the wrong-thread handler.
		Double position = MediaPlayerExtensionContext.Service.getPosition();	
		
		try {
			result = FREObject.newObject(position);
  		}
		catch (FREWrongThreadException e) {
			// On that failure an ERROR event is sent and null is returned in place of the
			// position.
			cnt.dispatchEvent("ERROR", "Wrong Thread Exception: " + e.getMessage());
		}
		
		return result;
	}

}
