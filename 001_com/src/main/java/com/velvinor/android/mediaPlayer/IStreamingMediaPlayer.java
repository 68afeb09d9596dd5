/*
 * Contract for a player that prepares media from a URL, starts streaming, can be interrupted and
 * reports preparation status.
 */
package com.velvinor.android.mediaPlayer;

import com.velvinor.android.constants.PreparationStatus;

public interface IStreamingMediaPlayer {

	public void setStopFlag(boolean stopFlag);

	public boolean getStopFlag();

	public void prepareMediaPlayer(String mediaUrl);

	public void startStreaming();

	public void interrupt();
	
	public PreparationStatus getPreparedStatus() ;

}
