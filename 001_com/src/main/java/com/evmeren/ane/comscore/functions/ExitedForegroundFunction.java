/*
 * Tells the comScore library that the app has left the foreground. Unlike the setters, it makes no
 * Initialized check before the call.
 */
package com.evmeren.ane.comscore.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.comscore.analytics.comScore;

public class ExitedForegroundFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Log.d("ComscoreANE", "ExitedForegroundFunction");
        comScore.onExitForeground();
		return null;
	}
}
