/*
 * Sends messages to the Android debug log only when ENABLE_LOGGER is true.
 */
package com.velvinor.android.debug;

public class MBLogger {

	public static void writeLog(String sTag, String sMessage) {
		if (com.velvinor.android.constants.LibraryConfiguration.ENABLE_LOGGER) {
			android.util.Log.d(sTag, sMessage);
		}

	}
}
