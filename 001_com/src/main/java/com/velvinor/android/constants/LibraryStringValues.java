/*
 * Fixed strings: a device name value and the ampersand that separates URL query parameters.
 */
package com.velvinor.android.constants;

public interface LibraryStringValues {
	public static final String DEVICE_NAME = "Android";

	public static final String PARAMETERS_SEPARATOR = "&";
}
