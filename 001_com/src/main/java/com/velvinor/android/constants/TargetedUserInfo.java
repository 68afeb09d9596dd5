/*
 * Field names for user targeting, with the same strings as VastParameters GENDER, AGE and
 * LANGUAGE.
 */
package com.velvinor.android.constants;

public interface TargetedUserInfo {
	public static final String GENDER = "gender";

	public static final String AGE = "age";

	public static final String LANGUAGE = "userLanguage";
}
