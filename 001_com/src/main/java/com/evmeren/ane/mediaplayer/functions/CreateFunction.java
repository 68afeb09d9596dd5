package com.evmeren.ane.mediaplayer.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.evmeren.ane.mediaplayer.MediaPlayerExtensionContext;

public class CreateFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		MediaPlayerExtensionContext cnt = (MediaPlayerExtensionContext) context;
		
		Log.d("MediaPlayerANE","In create");

		// Only starts the bind; MediaPlayerExtensionContext.Service may still be null when this
		// returns. CREATED follows once the service has connected.
		cnt.setupService();
		
		Log.d("MediaPlayerANE","Done Create");

		return null;
	}

}
