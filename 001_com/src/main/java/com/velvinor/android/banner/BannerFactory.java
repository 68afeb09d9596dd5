/*
 * Picks the pop-up implementation by banner type. INTERSTITIAL yields an InterstitialPopUpBanner,
 * and every other value, including null, yields an MBPopUpBanner.
 */
package com.velvinor.android.banner;

import android.content.Context;

import com.velvinor.android.model.CompanionAds;
import com.velvinor.android.sdk.MBBannerType;

public class BannerFactory {
	public static IPopUpBanner getPopUpBanner(Context context, CompanionAds companionAds, MBBannerType bannerType, PopUpBannerListener listener)
	{
		if(bannerType == MBBannerType.INTERSTITIAL)
			return new InterstitialPopUpBanner(context, companionAds, listener);
		else
			return new MBPopUpBanner(context, companionAds, listener);
	}
}
