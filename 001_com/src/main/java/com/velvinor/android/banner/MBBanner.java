/*
 * Standard pop-up layout. It enlarges the owning pop-up by half the close-button size on each axis
 * and offsets the ad so the close button can overlap its top-right edge. The logo and close
 * layouts are stacked over the ad, and the close button stays hidden until showCloseButton.
 */
package com.velvinor.android.banner;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.velvinor.android.model.CompanionAds;

public class MBBanner extends Banner {
	public MBBanner(PopUpBanner popUpBanner, BannerListener bannerListener, Context context, CompanionAds companionAds) {
		super(popUpBanner, bannerListener, context, companionAds);
	}

	@Override
	void drawLayouts() {
		// For example, a 300x250 banner with a 30-pixel close button gives a 315x265 pop-up.
		popUpBanner.setWidth(bannerWidth + closeDimention / 2);
		popUpBanner.setHeight(bannerHeight + closeDimention / 2);
		
		removeAllViews();
		
		adViewLayout.removeAllViews();
		adViewLayout.addView(adView);
		
		mbViewLayout.removeAllViews();
		mbViewLayout.addView(mbView);
		
		closeViewLayout.removeAllViews();
		closeViewLayout.addView(closeView);
		
		// If the pop-up reports the size just set, leftPadding equals closeDimention / 2 -
		// closeImagePadding, for example 15 - 10 = 5.
		final int leftPadding = popUpBanner.getWidth() - (bannerWidth + closeImagePadding);
		final int topPadding = popUpBanner.getHeight() - (bannerHeight + closeImagePadding);
		adViewLayout.setPadding(leftPadding, topPadding, 0, 0);
		// These offsets line the logo's bottom-right corner up with the padded ad's bottom-right
		// corner.
		final int left = bannerWidth + closeImagePadding - mbImageWidth;
		final int top = bannerHeight + closeImagePadding - mbImageHeight;
		addView(adViewLayout);
	
		mbViewLayout.setPadding(left, top, 0, 0);
		
		closeViewLayout.setVisibility(View.INVISIBLE);
		addView(mbViewLayout);
		addView(closeViewLayout);

		setGravity(Gravity.LEFT);
		bannerListener.onBannerLoaded();
	}

	@Override
	protected void onBannerClick() {
		bannerListener.onBannerWasClicked();
		super.onBannerClick();
	}
}
