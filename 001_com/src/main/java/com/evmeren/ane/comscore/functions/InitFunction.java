/*
 * Hands the application Context from the current activity to comScore, then sets the shared
 * Initialized flag that other functions check and sends an INITIALIZED event carrying "v0.2".
 */
package com.evmeren.ane.comscore.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.comscore.analytics.comScore;
import com.evmeren.ane.comscore.ComscoreExtensionContext;

public class InitFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		ComscoreExtensionContext cnt = (ComscoreExtensionContext)context;

		Log.d("ComscoreANE", "InitFunction");

		comScore.setAppContext(cnt.getActivity().getApplicationContext());
		cnt.Initialized = true;
		cnt.dispatchEvent("INITIALIZED", "v0.2");
		
		return null;
	}
}
