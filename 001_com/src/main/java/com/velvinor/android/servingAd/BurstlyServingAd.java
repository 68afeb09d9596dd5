/*
 * Single shared ServingAd variant that sets the banner close time to 5 on initialization and shows
 * the close button after the base finish-playing handling runs.
 */
package com.velvinor.android.servingAd;

import android.content.Context;

public class BurstlyServingAd extends ServingAd {
	
	private static final BurstlyServingAd instance = new BurstlyServingAd();
	public static ServingAd getInstance() {
		return instance;
	}
	
	@Override
	public void initServingAd(Context context, ServingAdListener callback, String appKey) {
		super.initServingAd(context, callback, appKey);
		setTimeToCloseBanner(5);
	}
	
	@Override
	void finishedPlayingAD() {
		super.finishedPlayingAD();		
		showCloseButton();
	}
}
