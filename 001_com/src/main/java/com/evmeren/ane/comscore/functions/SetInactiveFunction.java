/*
 * Reports the user experience as inactive to comScore. Before init has run, it sends an ERROR
 * event instead and does not call the library; ActionScript always receives null.
 */
package com.evmeren.ane.comscore.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.comscore.analytics.comScore;
import com.evmeren.ane.comscore.ComscoreExtensionContext;

public class SetInactiveFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		ComscoreExtensionContext cnt = (ComscoreExtensionContext)context;
			
		Log.d("ComscoreANE", "SetInactiveFunction");
		
		if(!cnt.Initialized){
			cnt.dispatchError("SetInactiveFunction: Comscore not initalized");
		}
		else {
	        comScore.onUxInactive();
		}
        
		return null;
	}
}
