/*
 * Keys for stored preferences, each with the same prefix, which keeps them apart from other keys
 * in the same store.
 */
package com.velvinor.android.constants;

public interface PreferencesKeys {
	public static final String LAST_AD_ID = "mixberryLap";

	public static final String GENDER = "mixberryGender";

	public static final String AGE = "mixberryAge";

	public static final String LANGUAGE = "mixberryLanguage";

	public static final String XY = "mixberryXY";

	public static final String COOKIE = "mixberryCookie";

}
