/*
 * Resumes playback through the connected service, with no null check on Service.
 */
package com.evmeren.ane.mediaplayer.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.evmeren.ane.mediaplayer.MediaPlayerExtensionContext;

public class ResumeFunction  implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		// Needs create to have connected the service before this is called.
		MediaPlayerExtensionContext.Service.resume();
		
		return null;
	}

}
