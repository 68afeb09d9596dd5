/*
 * Entry point the AIR runtime calls to create the ad extension's context. It keeps the newest
 * context in a static field, and dispose releases it and clears the field.
 */
package com.evmeren.mixberry;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class MixberryExtension implements FREExtension {
	public static FREContext context;
	@Override
	public FREContext createContext(String extId) {
		// Each call replaces the static reference, so only the latest context gets disposed.
		context = new MixberryExtensionContext();
		return context;
	}

	@Override
	public void initialize() {
      Log.d("MixberryANE","MixberryExtension.initialize()" );
	}

	@Override
	public void dispose() {
      Log.d("MixberryANE","MixberryExtension.dispose()" );
      if (context != null) {
          context.dispose();
      }
      context = null;
	}

}
