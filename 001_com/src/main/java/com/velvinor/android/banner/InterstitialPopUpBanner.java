/*
 * Pop-up wrapper that builds an InterstitialBanner with itself as both owner and listener. It tags
 * the type as INTERSTITIAL and sizes itself to match its parent on both axes.
 */
package com.velvinor.android.banner;

import android.content.Context;
import android.view.ViewGroup;

import com.velvinor.android.model.CompanionAds;
import com.velvinor.android.sdk.MBBannerType;

public class InterstitialPopUpBanner extends PopUpBanner {
	
	protected InterstitialPopUpBanner(Context context, CompanionAds companionAds, PopUpBannerListener popUpListener) {
		super(context, companionAds, popUpListener);
		banner = new InterstitialBanner(this, this, context, companionAds);
	    bannerType = MBBannerType.INTERSTITIAL;
	    setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
	    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
