/*
 * ServingAd variant that returns a new instance on every getInstance call and sets the banner
 * close time to -1 on initialization.
 */
package com.velvinor.android.servingAd;

import android.content.Context;

public class MBServingAd extends ServingAd {
	
	public static ServingAd getInstance() {
		return new MBServingAd();
	}
	
	@Override
	public void initServingAd(Context context, ServingAdListener callback, String appKey) {
		super.initServingAd(context, callback, appKey);
		setTimeToCloseBanner(-1);
	}
}
