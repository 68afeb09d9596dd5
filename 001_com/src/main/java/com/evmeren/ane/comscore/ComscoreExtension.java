/*
 * Entry point the AIR runtime uses for this native extension: each createContext call returns a
 * new ComscoreExtensionContext, while initialize and dispose only log.
 */
package com.evmeren.ane.comscore;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class ComscoreExtension implements FREExtension {

	@Override
	public FREContext createContext(String extId) {
		Log.d("ComscoreANE", "ComscoreExtenstion.createContext");
		return new ComscoreExtensionContext();
	}

	@Override
	public void initialize() {
		Log.d("ComscoreANE", "ComscoreExtenstion.initialize()");
	}

	@Override
	public void dispose() {
		Log.d("ComscoreANE", "ComscoreExtenstion.dispose()");
	}
}
