/*
 * Returns a new PreferencesManager on each call instead of the cached instance held by
 * getPreferences.
 */
package com.velvinor.android.preferences;

import android.content.Context;

public class PreferencesFactory {
	
	public static IPreferencesManager getPreferencesInstance(Context aContext) {
		return new PreferencesManager(aContext);
	}
}
