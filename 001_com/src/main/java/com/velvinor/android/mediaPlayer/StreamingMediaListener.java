package com.velvinor.android.mediaPlayer;

import com.velvinor.android.sdk.MBAdRequestError;

/**
 * Quartile callbacks arrive in order, each at most once per prepare.
 */
public interface StreamingMediaListener {

	/**
	 * Envoked when StreamingMediaPlayer is ready
	 * 
	 * @param duration
	 *            media duration
	 */
	public void onMediaPlayerIsReady(int duration);

	/**
	 * Called instead of onMediaPlayerIsReady when the stop flag is set before the player is built.
	 */
	public void onMediaPlayerStop();

	/**
	 * Envoked when Stream start Reached
	 * 
	 */
	public void onMediaStreamStart();

	/**
	 * Envoked when Stream First Quartile Reached
	 * 
	 */
	public void onMediaStreamFirstQuartile();

	/**
	 * Envoked when Stream MidPoint Reached
	 * 
	 */
	public void onMediaStreamMidPoint();

	/**
	 * Envoked when Stream ThirdQuartile Reached
	 * 
	 */
	public void onMediaStreamThirdQuartile();

	/**
	 * Envoked when Stream Complete
	 * 
	 */
	public void onMediaStreamComplete();
	
	/**
	 * Envoked when Stream Error occurred
	 * 
	 */
	public void onMediaStreamError(MBAdRequestError e);
	
	
}
