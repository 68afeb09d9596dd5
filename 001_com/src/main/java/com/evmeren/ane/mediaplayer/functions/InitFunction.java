/*
 * Passes this context to the connected service's init so that the service can send events back
 * through it.
 */
package com.evmeren.ane.mediaplayer.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.evmeren.ane.mediaplayer.MediaPlayerExtensionContext;

public class InitFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
	
		Log.d("MediaPlayerANE","init");
		MediaPlayerExtensionContext cnt = (MediaPlayerExtensionContext) context;
		Log.d("MediaPlayerANE","Have context");
		
		// Service is set only after the system connects the service started by create, so an init
		// that comes earlier is logged and ignored.
		if(MediaPlayerExtensionContext.Service != null) {
			MediaPlayerExtensionContext.Service.init(cnt); 
		}
		else {
			Log.d("MediaPlayerANE","SERVICE IS NULL");
		}
		
		Log.d("MediaPlayerANE","called Init");

		return null;
	}

}
