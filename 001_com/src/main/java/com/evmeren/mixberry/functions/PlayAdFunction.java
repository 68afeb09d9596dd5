/*
 * Handles the ActionScript playAd call by forwarding to MixberryExtensionContext.playAd. Arguments
 * are ignored, and results arrive later as status events, so it returns null.
 */
package com.evmeren.mixberry.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.evmeren.mixberry.MixberryExtensionContext;

public class PlayAdFunction implements FREFunction{
	@Override
	public FREObject call(FREContext context, FREObject[] params) {
		MixberryExtensionContext cnt = (MixberryExtensionContext) context;
	        Log.d("MixberryANE","PlayAdFunction()" );
		cnt.playAd();
		return null;
	}
}
