/*
 * Gives ActionScript the service's playing state as a boolean FREObject.
 */
package com.evmeren.ane.mediaplayer.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.evmeren.ane.mediaplayer.MediaPlayerExtensionContext;

public class GetIsPlayingFunction  implements FREFunction{

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject object = null;
		
		try {
			// When the FREObject cannot be created on this thread, the exception is dropped and
			// null is returned.
			object = FREObject.newObject(MediaPlayerExtensionContext.Service.getIsPlaying());
		} catch (FREWrongThreadException e) {
		}
		
		return object;
	}

}
