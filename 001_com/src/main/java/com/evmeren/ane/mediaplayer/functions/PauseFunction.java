/*
 * Pauses playback through the connected service.
 */
package com.evmeren.ane.mediaplayer.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.evmeren.ane.mediaplayer.MediaPlayerExtensionContext;

public class PauseFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		MediaPlayerExtensionContext cnt = (MediaPlayerExtensionContext) context;

		// Until create has connected the service, pause answers with an ERROR.
		if (MediaPlayerExtensionContext.Service == null) {
			cnt.dispatchEvent("ERROR", "Service is not created");
		} else {
			// This is reached only when Service is non-null.
			MediaPlayerExtensionContext.Service.pause();
		}
		
		return null;
	}

}
