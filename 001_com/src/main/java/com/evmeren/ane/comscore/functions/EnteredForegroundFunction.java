/*
 * Tells the comScore library that the app has come to the foreground. Unlike the setters, it makes
 * no Initialized check before the call.
 */
package com.evmeren.ane.comscore.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.comscore.analytics.comScore;

public class EnteredForegroundFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Log.d("ComscoreANE", "EnteredForegroundFunction");
        comScore.onEnterForeground();
		return null;
	}
}
