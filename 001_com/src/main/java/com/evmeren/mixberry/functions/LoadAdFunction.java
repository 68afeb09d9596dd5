/*
 * Handles the ActionScript loadAd call by forwarding to MixberryExtensionContext.loadAd. Arguments
 * are ignored, and results arrive later as status events, so it returns null.
 */
package com.evmeren.mixberry.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.evmeren.mixberry.MixberryExtensionContext;

public class LoadAdFunction implements FREFunction{
	@Override
	public FREObject call(FREContext context, FREObject[] params) {
		MixberryExtensionContext cnt = (MixberryExtensionContext) context;
	        Log.d("MixberryANE","LoadAudioAdFunction()" );
		cnt.loadAd();
		return null;
	}
}
