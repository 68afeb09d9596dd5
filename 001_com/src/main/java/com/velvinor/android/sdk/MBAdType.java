/*
 * Ad formats, each carrying a short code string returned by getAdType; AUDIO_WITH_BANNER is the
 * default in MBAdCriteria.
 */
package com.velvinor.android.sdk;

public enum MBAdType {
	AUDIO_ONLY("A"),
	AUDIO_WITH_BANNER("AB");
	
	private final String adType;
	
	private MBAdType(String adType) {
		this.adType = adType;
	}

	public String getAdType() {
		return this.adType;
	}

}
