/*
 * Creates a new StreamingMediaPlayer on each call, passing through the context and listener.
 */
package com.velvinor.android.mediaPlayer;

import android.content.Context;

public class MediaPlayerFactory {

	public static IStreamingMediaPlayer getMediaPlayer(Context mContext, StreamingMediaListener mediaHandler) {
		return new StreamingMediaPlayer(mContext, mediaHandler);
	}
}
