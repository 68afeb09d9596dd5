/*
 * Genders mapped to the single-letter codes that MBUserInfo and PreferencesController store as
 * strings.
 */
package com.velvinor.android.sdk;

public enum MBGender {
	MALE("M"), FEMALE("F");
	
	private final String gender;
	
	private MBGender(final String gender) {
		this.gender = gender;
	}
	
	public String getGenderValue() {
		return this.gender;
	}

}
