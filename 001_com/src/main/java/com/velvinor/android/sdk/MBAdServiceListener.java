/*
 * Callbacks an app implements to follow ad loading, playback and banner events; MBAdService passes
 * each one on from the serving layer only when a listener is set.
 */
package com.velvinor.android.sdk;

public interface MBAdServiceListener {

	public void onAdPlayed();

	public void onFailedToPlayAd(MBAdRequestError mbAdRequestError);

	public void onStartPlayingAd();

	public void onAdLoaded();

	public void onFailedToLoadAd(MBAdRequestError mbAdRequestError);

	public void onAdWillLoad();

	public void onAdWillPlay();
	
	public void onBannerClicked();
	
	public void onBannerDismissed();
	
	public void onBannerShown();
	
	public void onAdSkipped();

}
