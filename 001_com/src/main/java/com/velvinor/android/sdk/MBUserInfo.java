/*
 * Holds a user's age, gender and language both as typed fields and as string entries in the Bundle
 * returned by getMBUserInfo. Each setter updates both and returns this for chaining.
 */
package com.velvinor.android.sdk;

import android.os.Bundle;

public class MBUserInfo {

	private int age;
	private MBGender mBGender;
	private MBLanguage mBLanguage;
	private Bundle mbUserInfo;
	
	public MBUserInfo() {
		this.mbUserInfo = new Bundle();
	}
	
	public MBUserInfo setAge(int age) {
		this.age = age;
		// An age of 0 or below sets the field but adds no bundle entry, and an earlier positive
		// age stays in the bundle.
		if(age > 0) {
			mbUserInfo.putString("age", String.valueOf(age));
		}
		return this;
	}

	public String getAge() {
		// Returns "0" when no age was set, since the int field defaults to 0.
		return String.valueOf(age);
	}

	public MBUserInfo setGender(MBGender mbGender) {
		this.mBGender = mbGender;
		// A null gender throws here, because getGenderValue is called on it; setLanguage behaves
		// the same way.
		this.mbUserInfo.putString("gender", mbGender.getGenderValue());
		return this;
	}

	public MBGender getGender() {
		return mBGender;
	}

	public MBUserInfo setLanguage(MBLanguage mbLanguage) {
		this.mBLanguage = mbLanguage;
		this.mbUserInfo.putString("userLanguage", mbLanguage.getLanguageValue());
		return this;
	}

	public MBLanguage getLanguage() {
		return mBLanguage;
	}

	public Bundle getMBUserInfo() {
		return mbUserInfo;
	}

}
