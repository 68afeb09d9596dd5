/*
 * Saves a user's age, gender and language code under fixed keys and rebuilds an MBUserInfo from
 * them. getMBUserInfo is the only place the static preferences field is assigned, so
 * setTargettedInfo must not run before it.
 */
package com.velvinor.android.preferences;

import android.content.Context;

import com.velvinor.android.sdk.MBUserInfo;

public class PreferencesController {

    private static IPreferencesManager preferences;

	public PreferencesController() {
	}

	public static MBUserInfo getMBUserInfo(Context context) {
		preferences = PreferencesFactory.getPreferencesInstance(context);
        MBUserInfo mbUserInfo = new MBUserInfo();
            
        if(preferences.readString("mixberryAge") != null) {
        	try {
        		// A stored age that is not a number is dropped by the empty catch; a stored "0"
        		// parses, but setAge(0) adds no age entry to the bundle.
        		mbUserInfo.setAge(Integer.parseInt(preferences.readString("mixberryAge")));
        	} catch (Exception e) {
			}
        }
        // Gender and language go straight into the bundle as stored strings, null when absent, so
        // getGender and getLanguage stay null on the result.
        mbUserInfo.getMBUserInfo().putString("gender", preferences.readString("mixberryGender"));
        mbUserInfo.getMBUserInfo().putString("userLanguage", preferences.readString("mixberryLanguage"));
        
		return mbUserInfo;
	}

	public static void setTargettedInfo(MBUserInfo tInfo) {
		// Age
		preferences.writeString("mixberryAge", tInfo.getAge());
		// Gender
		if(tInfo.getGender() != null) {
			preferences.writeString("mixberryGender", tInfo.getGender().getGenderValue());
		}
		// Language
		if(tInfo.getLanguage() != null) {
			preferences.writeString("mixberryLanguage", tInfo.getLanguage().getLanguageValue());
		}
	}
}
