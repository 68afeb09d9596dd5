/*
 * Contract for an ad player: initialize it with a context, listener and app key, then either load
 * and play at once or load first and play the loaded ad later.
 */
package com.velvinor.android.servingAd;

import android.content.Context;

import com.velvinor.android.sdk.MBAdCriteria;
import com.velvinor.android.sdk.MBUserInfo;

public interface IServingAd {
	public void initServingAd(Context context, ServingAdListener callback, String appKey);
	public void setUserInfo(MBUserInfo userInfo);
	public void loadAndPlayAd(MBAdCriteria criteria);
	public void loadAd(MBAdCriteria criteria);
	public void playLoadedAd();
	public void stopPlayingAdInBackground();
	public void release();
	public void setTimeToCloseBanner(int value);
	public void setSkipOffset(int value);
}
