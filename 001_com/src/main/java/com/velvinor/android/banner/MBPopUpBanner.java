/*
 * Pop-up wrapper that builds an MBBanner with itself as owner and listener, tags the type as POPUP
 * and starts at the default banner size. MBBanner.drawLayouts later enlarges it to make room for
 * the close button.
 */
package com.velvinor.android.banner;

import android.content.Context;

import com.velvinor.android.constants.LibraryNumericValues;
import com.velvinor.android.model.CompanionAds;
import com.velvinor.android.sdk.MBBannerType;

public class MBPopUpBanner extends PopUpBanner {
	
	protected MBPopUpBanner(Context context, CompanionAds companionAds, PopUpBannerListener popUpListener) {
		super(context, companionAds, popUpListener);
		banner = new MBBanner(this, this, context, companionAds);
	    bannerType = MBBannerType.POPUP;
	    setHeight(LibraryNumericValues.BANNER_HEIGHT);
	    setWidth(LibraryNumericValues.BANNER_WIDTH);
	}
}
