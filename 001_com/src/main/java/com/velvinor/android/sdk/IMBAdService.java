package com.velvinor.android.sdk;

/**
 * Public facade of the ad SDK, created by MBAdServiceFactory. Every call is forwarded to one
 * serving-ad instance. Status changes reach the listener given at creation or through
 * setMBAdServiceListener, and a null listener silences them all. getSDKVersion returns a fixed
 * string.
 */
public interface IMBAdService {
	
	/**
	 * Use this method for every ad request to load (marked as to be played) and then play an ad. 
	 * @param mbAdCriteria the parameter that indicates the ad request criteria. 
	 */
	public abstract void loadAndPlayAd(MBAdCriteria mbAdCriteria);
	/**
	 * This method serves you an ad but doesn't play it. You can use {@link MBAdService#playLoadedAd} to play a loaded ad. 
	 * @param mbAdCriteria the parameter that indicates the ad request criteria. 
	 */
	public abstract void loadAd(MBAdCriteria mbAdCriteria);
	/**
	 * This method should always be called after you have used {@link MBAdService#loadAd(MBAdCriteria)}.
	 */
	public abstract void playLoadedAd();

	/**
	 * Use this method to pass the user's information to the SDK.
	 * @param mbUserInfo
	 */
	public abstract void setUserInfo(MBUserInfo mbUserInfo);

	/**
	 * Use this method to set the listener for following ad status changes.
	 * See {@link com.velvinor.android.sdk.MBAdServiceListener}
	 * @param serviceCallbackHandler
	 */
	public abstract void setMBAdServiceListener(MBAdServiceListener serviceCallbackHandler);
	/**
	 * Use this method to set the amount of seconds that will pass until the Interstitial banner 
	 * becomes 'closable'.
	 * @param secondsToClose value in seconds
	 */
	public abstract void setTimeToCloseBanner(int secondsToClose);
	
	/**
	 * Use this method to set the amount of seconds that will pass until the current playing ad
	 * can be skipped.
	 * @param secondsToSkip
	 */
	public abstract void setSkipOffset(int secondsToSkip);

	/**
	 * Use this method to cancel / skip current playing audio ad if user wants to stop listening to irrelevant ads
	 */
	public abstract void stopPlayingAdInBackground();

	/**
	 * Use this method to release current an existing SDK instance.
	 * Please, do not use this method unless you're sure what it does.
	 */
	public abstract void release();

	/**
	 * This method return current SDK version.
	 */
	public abstract String getSDKVersion();
}
