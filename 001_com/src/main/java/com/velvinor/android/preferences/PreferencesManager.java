/*
 * Implements IPreferencesManager on an Android SharedPreferences file named after this class's
 * canonical name and opened in private mode. Instances built directly or through getPreferences
 * all read and write that same file. Reads return null or 0 for a missing key, and each write or
 * delete commits before returning.
 */
package com.velvinor.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

class PreferencesManager implements IPreferencesManager {

    private static PreferencesManager preferences;
    private SharedPreferences sharedPreferences;

    /**
     * The Context passed on the first call is the one used; Contexts passed on later calls are
     * ignored once the instance exists.
     */
    public static PreferencesManager getPreferences(Context aContext) {
        if (preferences == null) {
            preferences = new PreferencesManager(aContext);
        }
        return preferences;
    }

    PreferencesManager(Context aContext) {
        this.sharedPreferences = aContext.getSharedPreferences(this.getClass().getCanonicalName(), Context.MODE_PRIVATE);
    }


    @Override
	public String readString(String key) {
        String valueString = null;

        if (sharedPreferences != null) {
            // Using valueString, which is still null, as the default makes a missing key return
            // null.
            valueString = sharedPreferences.getString(key, valueString);
        }

        return valueString;
    }


    @Override
	public int readInt(String key) {
        int valueInt = 0;

        // Because 0 is also the missing-key result, a stored 0 and an absent key read the same;
        // contains tells them apart.
        if (sharedPreferences != null) {
            valueInt = sharedPreferences.getInt(key, valueInt);
        }

        return valueInt;
    }


    @Override
	public long readLong(String key) {
        long valueLong = 0;

        if (sharedPreferences != null) {
            valueLong = sharedPreferences.getLong(key, valueLong);
        }

        return valueLong;
    }

    @Override
	public boolean contains(String key) {
        return sharedPreferences.contains(key);
    }

    @Override
	public void writeString(String key, String data) {
        if (sharedPreferences != null) {
            // commit writes synchronously, so the value is persisted by the time this method
            // returns.
            sharedPreferences.edit().putString(key, data).commit();
        }
    }


    @Override
	public void writeInt(String key, int data) {
        if (sharedPreferences != null) {
            sharedPreferences.edit().putInt(key, data).commit();
        }
    }


    @Override
	public void writeLong(String key, long data) {
        if (sharedPreferences != null) {
            sharedPreferences.edit().putLong(key, data).commit();
        }
    }


    @Override
	public void delete(String key) {
        // Checking contains first skips the edit and commit when the key is already absent.
        if (sharedPreferences != null && sharedPreferences.contains(key)) {
            sharedPreferences.edit().remove(key).commit();
        }
    }
    
}
