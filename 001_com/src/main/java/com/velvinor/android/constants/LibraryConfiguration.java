/*
 * Build-time switches: PRODUCTION picks hosts in HostsMappings, and ENABLE_LOGGER gates MBLogger
 * output.
 */
package com.velvinor.android.constants;

public interface LibraryConfiguration {
	public static final String MIXBERRY_SDK_VERSION = "a4.1";
	public static final boolean PRODUCTION = true;
	
	public static final boolean ENABLE_LOGGER = false;
}
