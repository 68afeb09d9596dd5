/*
 * Implements the public ad service by forwarding each request to an IServingAd from
 * ServingAdFactory, and also acts as that object's ServingAdListener. Status callbacks from it are
 * passed on to the optional MBAdServiceListener. Each one is guarded by a null check, so the
 * service still works when no listener is set.
 */
package com.velvinor.android.sdk;

import android.content.Context;

import com.velvinor.android.servingAd.IServingAd;
import com.velvinor.android.servingAd.ServingAdFactory;
import com.velvinor.android.servingAd.ServingAdListener;

class MBAdService implements ServingAdListener, IMBAdService {
	
	private IServingAd servingAdInstance;
	private MBAdServiceListener serviceCallbackListener;

	/**
	 * The listener is stored before initServingAd, so any callback raised during that call already
	 * reaches it.
	 */
	MBAdService(Context context, String appId, MBAdServiceListener serviceCallbackListener) {
		this.serviceCallbackListener = serviceCallbackListener;
		servingAdInstance = ServingAdFactory.getServingAdInstance();
		// Passing this registers the service as the receiver of every serving-ad event handled
		// below.
		servingAdInstance.initServingAd(context, this, appId);
	}
	
	@Override
	public void loadAndPlayAd(MBAdCriteria mbAdCriteria) {
		servingAdInstance.loadAndPlayAd(mbAdCriteria);
	}

	@Override
	public void loadAd(MBAdCriteria mbAdCriteria) {
		servingAdInstance.loadAd(mbAdCriteria);
	}

	@Override
	public void playLoadedAd() {
		servingAdInstance.playLoadedAd();
	}

	@Override
	public void setUserInfo(MBUserInfo mbUserInfo) {
		servingAdInstance.setUserInfo(mbUserInfo);
	}

	@Override
	public void setMBAdServiceListener(MBAdServiceListener serviceCallbackHandler) {
		// This changes only the local field: the serving instance keeps reporting to this object,
		// which passes later events to the new listener.
		this.serviceCallbackListener = serviceCallbackHandler;
	}

	@Override
	public void setTimeToCloseBanner(int secondsToClose) {
		servingAdInstance.setTimeToCloseBanner(secondsToClose);
	}
	
	@Override
	public void setSkipOffset(int secondsToSkip) {
		servingAdInstance.setSkipOffset(secondsToSkip);
	}

	@Override
	public void stopPlayingAdInBackground() {
		servingAdInstance.stopPlayingAdInBackground();
	}

	@Override
	public void release() {
		servingAdInstance.release();
	}

	@Override
	public String getSDKVersion() {
		// A fixed string returned directly, without asking the serving instance.
		return "a4.1";
	}

	/**
	 * ServingAdListener's methods
	 */

	@Override
	public void onAdPlayed() {
		// With a null listener, as the two-argument factory method creates, each of these
		// callbacks does nothing.
		if(serviceCallbackListener != null) {
			serviceCallbackListener.onAdPlayed();
		}
	}

	@Override
	public void onFailedToPlayAd(MBAdRequestError e) {
		if(serviceCallbackListener != null) {
			serviceCallbackListener.onFailedToPlayAd(e);
		}
		
	}

	@Override
	public void onStartPlayingAd() {
		if(serviceCallbackListener != null) {
			serviceCallbackListener.onStartPlayingAd();
		}
		
	}

	@Override
	public void onAdLoaded() {
		if(serviceCallbackListener != null) {
			serviceCallbackListener.onAdLoaded();
		}
		
	}

	@Override
	public void onFailedToLoadAd(MBAdRequestError e) {
		if(serviceCallbackListener != null) {
			serviceCallbackListener.onFailedToLoadAd(e);
		}
		
	}

	@Override
	public void onAdWillLoad() {
		if(serviceCallbackListener != null) {
			serviceCallbackListener.onAdWillLoad();
		}
		
	}

	@Override
	public void onAdWillPlay() {
		if(serviceCallbackListener != null) {
			serviceCallbackListener.onAdWillPlay();
		}
		
	}

	@Override
	public void onBannerWasClicked() {
		if(serviceCallbackListener != null) {
			// The serving layer's onBannerWasClicked reaches the app as the listener's
			// onBannerClicked.
			serviceCallbackListener.onBannerClicked();
		}
		
	}

	@Override
	public void onBannerDismissed() {
		if(serviceCallbackListener != null) {
			serviceCallbackListener.onBannerDismissed();
		}
		
	}

	@Override
	public void onBannerShown() {
		if(serviceCallbackListener != null) {
			serviceCallbackListener.onBannerShown();
		}
		
	}

	@Override
	public void onAdSkipped() {
		if(serviceCallbackListener != null) {
			serviceCallbackListener.onAdSkipped();
		}
	}
}
