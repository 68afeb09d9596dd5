/*
 * Reports the user experience as active to comScore. Before init has run, it sends an ERROR event
 * instead and leaves the library untouched; ActionScript always receives null.
 */
package com.evmeren.ane.comscore.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.comscore.analytics.comScore;
import com.evmeren.ane.comscore.ComscoreExtensionContext;

public class SetActiveFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		ComscoreExtensionContext cnt = (ComscoreExtensionContext)context;
		Log.d("ComscoreANE", "SetActiveFunction");
		
		if(!cnt.Initialized){
			cnt.dispatchError("SetActiveFunction: Comscore not initalized");
		}
		else {
	        comScore.onUxActive();
		}
        
		return null;
	}
}
