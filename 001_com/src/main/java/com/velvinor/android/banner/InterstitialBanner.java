/*
 * Full-screen banner variant. It paints a black background, centres the ad image and overlays the
 * logo at the ad's bottom-right corner. It pins a hidden close button to the top right, and taps
 * notify the listener before the click-through URL opens.
 */
package com.velvinor.android.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.velvinor.android.model.CompanionAds;

public class InterstitialBanner extends Banner {
	public InterstitialBanner(PopUpBanner popUpBanner, BannerListener bannerListener, Context context, CompanionAds companionAds) {
		super(popUpBanner, bannerListener, context, companionAds);
	}

	@Override
	protected void buildGUI() {
		// The background is set before super.buildGUI starts the loader thread, which later calls
		// drawLayouts.
		super.setBackgroundColor(Color.BLACK);
		super.buildGUI();
	}
	
	@Override
	void drawLayouts() {	
		// Every container is emptied first, so a repeated drawLayouts call does not add children
		// twice.
		removeAllViews();
		adViewLayout.removeAllViews();
		adViewLayout.addView(adView);
		mbViewLayout.removeAllViews();
		
		LayoutParams layoutParameters = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParameters.addRule(RelativeLayout.CENTER_IN_PARENT);
		adViewLayout.setLayoutParams(layoutParameters);
		
		closeViewLayout.setVisibility(View.INVISIBLE);

		mbViewLayout.addView(mbView);
		closeViewLayout.removeAllViews();
		closeViewLayout.addView(closeView);

		
		// Padding equal to the banner size minus the logo size pushes the logo to the ad's
		// bottom-right. For example, a 300x250 banner with a 60x20 logo gives 240 left and 230
		// top.
		final int mbLeftPadding = bannerWidth - mbImageWidth;
		final int mbTopPadding = bannerHeight - mbImageHeight;
		
		mbViewLayout.setPadding(mbLeftPadding, mbTopPadding, 0, 0);
		// The logo layout sits inside adViewLayout, so it stays on the centred ad.
		adViewLayout.addView(mbViewLayout);

		addView(adViewLayout);

		layoutParameters = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParameters.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeViewLayout.setLayoutParams(layoutParameters);
		
		addView(closeViewLayout);
		bannerListener.onBannerLoaded();
	}

	@Override
	protected void onBannerClick() {
		bannerListener.onBannerWasClicked();
		super.onBannerClick();
	}
}
