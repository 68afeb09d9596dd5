package com.velvinor.android.servingAd;

import com.velvinor.android.sdk.MBAdRequestError;

/**
 * The ServingAdListener is an interface that is needed to be implemented
 * according to each application life Cycle
 */
public interface ServingAdListener {

	/**
	 * called when starting loading ad
	 */
	void onAdWillLoad();

	/**
	 * called whenever Ad is loaded successfully
	 */
	void onAdLoaded();

	/**
	 * called whenever Ad load fail and returning error object
	 */
	void onFailedToLoadAd(MBAdRequestError error);

	/**
	 * called whenever Ad play start ,this method utilized by publisher when
	 * wants to implement an activity indicator
	 */
	void onAdWillPlay();

	/**
	 * called whenever Ad playing starts
	 */
	void onStartPlayingAd();

	/**
	 * called whenever Ad playing completed or was stopped by a phone call, this
	 * method utilized by publisher when wants to dispose activity indicator and
	 * go back to their application
	 */
	void onAdPlayed();

	/**
	 * called whenever error occurs and will return an error object
	 */
	void onFailedToPlayAd(MBAdRequestError error);

	/**
	 * called when banner is shown
	 */
	void onBannerShown();

	/**
	 * called when banner is closed
	 */
	void onBannerDismissed();

	/**
	 * called when banner clicked
	 */
	void onBannerWasClicked();

	/**
	 * called when the close button is clicked while the ad is playing
	 */
	void onAdSkipped();

}
