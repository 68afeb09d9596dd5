/*
 * Banner presentations whose getBannerType string matches the constant's own name; INTERSTITIAL is
 * the default in MBAdCriteria.
 */
package com.velvinor.android.sdk;

public enum MBBannerType {

	POPUP("POPUP"),
	INTERSTITIAL("INTERSTITIAL");

	private final String bannerType;

	MBBannerType(String bannerType) {
		this.bannerType = bannerType;
	}

	public String getBannerType() {
		return this.bannerType;
	}

}
