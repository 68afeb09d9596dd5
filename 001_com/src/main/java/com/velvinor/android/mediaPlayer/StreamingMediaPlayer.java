/*
 * Plays an audio ad while it is still downloading: a background task writes the URL's bytes into a
 * cache file, and copies of that file become fresh MediaPlayer instances as more arrives. The
 * download loop only updates totalKbRead and posts checks to handler, so buffer checks, player
 * swaps, quartile polling and the final reload run in order on the constructing thread's looper,
 * and errors reach the listener through messageHandler. A player is first built once about 120,000
 * bytes have arrived, or at the end for shorter files. When a chunk arrives and at most a second
 * of buffered audio remains, the player is rebuilt from the longer file and resumes from the same
 * position. Callers call prepareMediaPlayer, wait for onMediaPlayerIsReady, then call
 * startStreaming, which fires the start callback and begins a 200 ms poll for quartiles;
 * completion is reported only once the download has finished.
 */
package com.velvinor.android.mediaPlayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.velvinor.android.constants.PreparationStatus;
import com.velvinor.android.constants.ResultsCodes;
import com.velvinor.android.debug.MBLogger;
import com.velvinor.android.sdk.MBAdRequestError;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Registers itself as completion, error and prepared listener on every MediaPlayer it creates, so
 * callbacks from whichever buffered copy is current land here.
 */
class StreamingMediaPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, IStreamingMediaPlayer,
		MediaPlayer.OnPreparedListener {

	private static final String TAG = "StreamingMediaPlayer";
	/**
	 * Buffer size used by copyFile, both for the buffered streams and for the transfer array.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 8 * 1024;
	/**
	 * This is compared against totalKbRead, which counts thousands of bytes, so early start needs
	 * 120,000 bytes. Smaller downloads start only after the whole file is read.
	 */
	private static final int INTIAL_KB_BUFFER = 120;

	/**
	 * Milliseconds allowed to open the HTTP connection, while READ_TIMEOUT bounds each blocking
	 * read; either timeout is an IOException, which doInBackground reports as
	 * MEDIA_DOWNLOAD_ERROR.
	 */
	private final static int CONNECTION_TIMEOUT = 1000;
	private final static int READ_TIMEOUT = 3000;

	// Track Buffer Components

	private File downloadingMediaFile;
	/**
	 * Set only by the runnable posted in fireDataFullyLoaded; until then onCompletion treats
	 * reaching the end as the end of a partial copy and does not report completion.
	 */
	private boolean hasFinishedDownloading;

	// Create a private MediaPlayer object.
	private MediaPlayer mediaPlayer;
	/**
	 * Whole thousands of bytes downloaded so far, written by the download thread and read by
	 * checks posted to handler.
	 */
	private int totalKbRead = 0;
	/**
	 * One-shot flag so onMediaStreamStart fires once per prepareMediaPlayer; cleared by the first
	 * getMediaPlayerPosition that finds the player playing.
	 */
	private boolean start;
	private boolean stopFlag;
	/**
	 * Becomes true in startStreaming; buffer swaps restart playback only when it is set and
	 * stopFlag is not.
	 */
	private boolean allowPlaying;
	/**
	 * Bound to the looper of the thread that constructs this object, which must have one; every
	 * posted check, swap and quartile poll runs there in posting order.
	 */
	private final Handler handler = new Handler();
	private StreamingMediaListener mediaListener;
	private Context context;
	/**
	 * Null until prepareMediaPlayer, then NOT_PREPARED, PREPARED or FAILED_TO_PREPARE.
	 */
	private PreparationStatus status;
	/**
	 * Quartile marks in milliseconds, set from the duration measured in startMediaPlayer.
	 */
	private int firstQuartile;
	private int midPoint;
	private int thirdQuartile;
	private int duration;
	/**
	 * Progress of the quartile poll: 1 to 3 name the next mark to report, 4 means all are
	 * reported, and 0 means idle.
	 */
	private int durationCounter;
	/**
	 * Suffix, 0 or 1, of the playingAD copy that the current player was built from.
	 */
	private int counter = 0;

	protected StreamingMediaPlayer(Context mContext, StreamingMediaListener mediaHandler) {

		context = mContext;
		stopFlag = false;
		mediaListener = mediaHandler;

	}

	public void setStopFlag(boolean stopFlag) {
		this.stopFlag = stopFlag;
	}

	public boolean getStopFlag() {
		return this.stopFlag;
	}

	/**
	 * the function is called to prepare the Streaming media player
	 * 
	 * @param mediaUrl
	 * @return void
	 * */
	public void prepareMediaPlayer(final String mediaUrl) {

		MBLogger.writeLog(TAG, "prepare media player");
		// Per-run state is reset here; status stays NOT_PREPARED until startMediaPlayer succeeds.
		status = PreparationStatus.NOT_PREPARED;
		start = true;
		allowPlaying = false;
		counter=0;
		hasFinishedDownloading = false;
		// Transient focus is requested up front; the result is only logged and preparation goes on
		// either way.
		requestAudioFocus();
		// The download runs on an AsyncTask background thread, and failures there go through
		// errorOccurred so the listener hears of them on messageHandler's thread.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			};

			@Override
			protected Void doInBackground(Void... urls) {

				try {
					downloadAudioIncrement(mediaUrl);
				} catch (IOException e) {
					MBLogger.writeLog(TAG, "Unable to initialize the MediaPlayer for fileUrl = " + mediaUrl);

					errorOccurred(ResultsCodes.MEDIA_DOWNLOAD_ERROR, "FAILED_DELIVERY");

				}
				return null;
			}
		}.execute();
	}

	/**
	 * the function is called to start Streaming
	 * 
	 * @return void
	 * */

	public void startStreaming() {

		MBLogger.writeLog(TAG, "startStreaming");

		try {
			// Set before start so that buffer swaps happening later resume playback on the rebuilt
			// player.
			allowPlaying = true;
			// If no player exists yet, the null access falls to the general catch below and is
			// reported as MEDIA_STATE_ERROR.
			mediaPlayer.start();
			// Begins quartile polling and fires onMediaStreamStart, but only if the player is
			// actually playing after start.
			getMediaPlayerPosition();

		} catch (IllegalStateException e) {
			MBLogger.writeLog(TAG, "Error IllegalStateException MediaPlayer state");
			errorOccurred(ResultsCodes.MEDIA_STATE_ERROR, "FAILED_DELIVERY");
		} catch (Exception e) {
			MBLogger.writeLog(TAG, "Error Exception MediaPlayer state");
			errorOccurred(ResultsCodes.MEDIA_STATE_ERROR, "FAILED_DELIVERY");
		}

	}

	/**
	 * the function called to download the AD data and put it in a temporary
	 * file
	 * 
	 * @param AdUrl
	 * @return void
	 * */

	private void downloadAudioIncrement(final String AdUrl) throws IOException {

		// Any failure to connect, open or read throws IOException, which doInBackground reports as
		// MEDIA_DOWNLOAD_ERROR.
		URL url = new URL(AdUrl);
		HttpURLConnection cn = (HttpURLConnection) url.openConnection();
		cn.setConnectTimeout(CONNECTION_TIMEOUT);
		cn.setReadTimeout(READ_TIMEOUT);
		cn.connect();
		InputStream stream = cn.getInputStream();
		if (stream == null) {
			MBLogger.writeLog(TAG, "Unable to create InputStream for AD Url : " + AdUrl);
			throw new IOException("Stream null");
		}

		// The download always goes to the same cache file name, replaced on each run; playback
		// uses copies of it so this file can keep growing.
		downloadingMediaFile = new File(context.getCacheDir(), "MBlastStreamedAD.mp3");

		if (downloadingMediaFile.exists()) {
			downloadingMediaFile.delete();
		}

		FileOutputStream out = new FileOutputStream(downloadingMediaFile);

		byte buf[] = new byte[2048];
		int totalBytesRead = 0, numread = 0;

		try {
			// Each chunk is appended, the counter updated and a check posted; e.g. if every read
			// fills the 2048-byte buffer, 59 reads give 120,832 bytes and totalKbRead 120, the
			// first point at which a posted check creates the player.
			while ((numread = stream.read(buf)) > 0) {
				out.write(buf, 0, numread);
				totalBytesRead += numread;
				totalKbRead = totalBytesRead / 1000;
				testMediaBuffer();
			}

			// Downloads under 120 thousand bytes never pass the posted threshold, so the player is
			// created here on the download thread once the whole file has been read.
			if (totalKbRead < INTIAL_KB_BUFFER) {
				startMediaPlayer();
			}
		} finally {
			stream.close();
			out.close();
			cn.disconnect();
		}

		// Reached only when the loop ends without an exception; the posted runnable marks the
		// download finished and rebuilds the player from the complete file.
		fireDataFullyLoaded();

	}

	/**
	 * the function called to test the AD buffer
	 * 
	 * @return void
	 * */
	private void testMediaBuffer() {
		// One of these is queued per chunk: before a player exists it waits for the threshold, and
		// afterwards it rebuilds the player when at most one second of buffered audio remains.
		Runnable updater = new Runnable() {
			public void run() {

				if (mediaPlayer == null) {
					// Only create the MediaPlayer once we have the minimum
					// buffered data
					if (totalKbRead >= INTIAL_KB_BUFFER) {
						startMediaPlayer();
					}
				} else {
					// E.g. a duration of 30000 ms at position 29200 ms leaves 800 ms, so the
					// player is rebuilt from the longer file; at position 0 it is left alone.
					if (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() <= 1000) {
						transferBufferToMediaPlayer();
					}
				}
			}
		};

		handler.post(updater);
	}

	/**
	 * called to create the MediaPlayer from the buffered AD data
	 * 
	 * @return void
	 * */
	private void startMediaPlayer() {
		try {

			// Copies alternate between playingAD1 and playingAD0, so the player never reads the
			// file that is still being written.
			File bufferedFile = new File(context.getCacheDir(), "playingAD" + incerementCounter() + ".mp3");

			copyFile(downloadingMediaFile, bufferedFile);

			// Prepares synchronously, so the duration is known on the next line.
			mediaPlayer = createMediaPlayer(bufferedFile);

			duration = mediaPlayer.getDuration();
			// E.g. a duration of 20000 ms gives marks at 5000, 10000 and 15000 ms; integer
			// division rounds down.
			firstQuartile = (duration / 4);
			midPoint = (duration / 2);
			thirdQuartile = ((duration * 3) / 4);

			MBLogger.writeLog(TAG, "duration  = " + duration);
			MBLogger.writeLog(TAG, "firstQuartile = " + firstQuartile);
			MBLogger.writeLog(TAG, "midPoint = " + midPoint);
			MBLogger.writeLog(TAG, "thirdQuartile = " + thirdQuartile);

			// The player just created is kept even in the stopped branch; only the status and the
			// callback differ.
			if (!stopFlag) {
				status = PreparationStatus.PREPARED;
				mediaListener.onMediaPlayerIsReady(duration);
			} else {
				status = PreparationStatus.FAILED_TO_PREPARE;
				mediaListener.onMediaPlayerStop();
			}

		} catch (IOException e) {
			MBLogger.writeLog(TAG, "Error initializing the MediaPlayer");

			errorOccurred(ResultsCodes.MEDIA_IO_ERROR, "FAILED_DELIVERY");
			return;
		} catch (Exception e) {
			MBLogger.writeLog(TAG, "error in mediaPlayer");
			errorOccurred(ResultsCodes.MEDIA_STREAMING_ERROR, "FAILED_DELIVERY");
		}

	}

	/**
	 * Toggles counter and returns it: from 0 it returns 1, and from 1 it reaches 2, wraps and
	 * returns 0, so only two copy names are used.
	 */
	private int incerementCounter() {
		counter ++;
		if (counter >= 2){
			counter=0;
		}
		return counter;
	}

	/**
	 * polls the media player position and reports the reached quartiles
	 * 
	 * */
	Runnable notification = new Runnable() {

		// Reports at most one mark per run, in order, since each branch needs durationCounter at
		// its step; if two marks pass between polls, they are reported on successive polls.
		public void run() {

			if (mediaPlayer != null) {
				if (mediaPlayer.getCurrentPosition() > firstQuartile && durationCounter == 1) {

					mediaListener.onMediaStreamFirstQuartile();
					MBLogger.writeLog(TAG, "current duration firstQuartile " + mediaPlayer.getCurrentPosition());
					durationCounter++;
				} else if (mediaPlayer.getCurrentPosition() > midPoint && durationCounter == 2) {

					mediaListener.onMediaStreamMidPoint();
					MBLogger.writeLog(TAG, "current duration midPoint" + mediaPlayer.getCurrentPosition());
					++durationCounter;
				} else if (mediaPlayer.getCurrentPosition() > thirdQuartile && durationCounter == 3) {

					mediaListener.onMediaStreamThirdQuartile();
					MBLogger.writeLog(TAG, "current duration thirdQuartile " + mediaPlayer.getCurrentPosition());
					++durationCounter;

				}

				// Polling repeats every 200 ms until all three marks are reported, then returns to
				// idle; it also stops once mediaPlayer is null.
				if (durationCounter < 4) {
					handler.postDelayed(notification, 200);
				} else if (durationCounter >= 4) {
					durationCounter = 0;
				}
			}
		}
	};

	private void getMediaPlayerPosition() {

		MBLogger.writeLog(TAG, "getMediaPlayerPosition");

		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			handler.postDelayed(notification, 0);
			if (start) {
				mediaListener.onMediaStreamStart();
				durationCounter = 1;
				start = false;
			}

		}
	}

	/**
	 * called to create the media player
	 * 
	 * @param mediaFile
	 * 
	 * @return MediaPlayer
	 * */
	private MediaPlayer createMediaPlayer(File mediaFile) throws IOException {

		MBLogger.writeLog(TAG, "create MediaPlayer");
		// Listeners are attached before prepare, so errors and completion from every rebuilt
		// player reach this object.
		MediaPlayer mPlayer = new MediaPlayer();
		mPlayer.setOnErrorListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnPreparedListener(this);

		FileInputStream fis = new FileInputStream(mediaFile);
		try {
			// Passing the descriptor lets the stream be closed in finally once setDataSource and
			// prepare return; on IOException the half-built player is released before rethrowing.
			mPlayer.setDataSource(fis.getFD());
			mPlayer.prepare();
		} catch (IOException e) {
			mPlayer.release();
			throw e;
		} finally {
			fis.close();
		}

		return mPlayer;

	}

	/**
	 * called to transfer the Buffer to MediaPlayer
	 * 
	 * 
	 * @return void
	 * */
	private void transferBufferToMediaPlayer() {

		try {

			// The current copy's name is built from counter before incerementCounter switches it,
			// so the old and new names always differ.
			File oldBufferedFile = new File(context.getCacheDir(), "playingAD" + counter + ".mp3");

			File bufferedFile = new File(context.getCacheDir(), "playingAD" + incerementCounter() + ".mp3");
			bufferedFile.deleteOnExit();

			copyFile(downloadingMediaFile, bufferedFile);

			if (mediaPlayer != null) {

				// The position is saved before release and restored by seekTo, so playback
				// continues from the same point in the longer copy; quartile marks are not
				// recomputed.
				int curPosition = mediaPlayer.getCurrentPosition();

				finalizeMediaPlayer();

				mediaPlayer = createMediaPlayer(bufferedFile);

				mediaPlayer.seekTo(curPosition);

				// Playback restarts only after startStreaming and while no interrupt is pending;
				// otherwise the rebuilt player stays at curPosition without playing.
				if (!stopFlag && allowPlaying) {
					mediaPlayer.start();
					stopFlag = false;
				}
			}

			// Deleted only after the new player is in place; an exception earlier skips the delete
			// and is reported as MEDIA_STREAMING_ERROR.
			oldBufferedFile.delete();

		} catch (Exception e) {
			MBLogger.writeLog(TAG, "Error updating to newly loaded content");

			errorOccurred(ResultsCodes.MEDIA_STREAMING_ERROR, "FAILED_DELIVERY");

		}
	}

	/**
	 * called to fire Handler when AD media data fetch Finished
	 * 
	 */
	private void fireDataFullyLoaded() {
		MBLogger.writeLog(TAG, "fireDataFullyLoaded");
		// Posted after every chunk check, so it runs after them in queue order and the last swap
		// uses the complete file; if no player exists yet, none is created here.
		Runnable updater = new Runnable() {
			public void run() {
				hasFinishedDownloading = true;
				transferBufferToMediaPlayer();
			}
		};
		handler.post(updater);
	}

	@Override
	public void interrupt() {

		MBLogger.writeLog(TAG, "interrupt mediaPlayer");
		// A download still running then reports a stop rather than a ready player.
		stopFlag = true;
		// Releasing sets the field to null, so later posted checks take the creation path and,
		// with stopFlag set, report onMediaPlayerStop.
		if (mediaPlayer != null) {
			finalizeMediaPlayer();

		}
		if (afChangeListener != null) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			audioManager.abandonAudioFocus(afChangeListener);
		}
	}

	private void finalizeMediaPlayer() {

		MBLogger.writeLog(TAG, "finalize media player");
		try {
			// The field is cleared only if stop, reset and release all succeed; any exception is
			// logged and swallowed so callers carry on.
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}

		} catch (IllegalStateException e) {
			MBLogger.writeLog(TAG, "media player IllegalStateException");

		} catch (RuntimeException ex) {
			MBLogger.writeLog(TAG, "media player RuntimeException");

		} catch (Exception e) {
			MBLogger.writeLog(TAG, "media player Exception");
		}
	}

	// Copy the contents of fromLocation to toLocation.
	private void copyFile(File fromLocation, File toLocation) throws IOException {

		// A missing source fails at once with an IOException naming both paths.
		if (!fromLocation.exists()) {
			throw new IOException("Old location does not exist when transferring " + fromLocation.getPath() + " to "
					+ toLocation.getPath());
		}

		BufferedInputStream reader = new BufferedInputStream(new FileInputStream(fromLocation), DEFAULT_BUFFER_SIZE);
		// Append is false, so each copy overwrites the target with the full download so far.
		BufferedOutputStream writer = new BufferedOutputStream(new FileOutputStream(toLocation, false),
				DEFAULT_BUFFER_SIZE);
		try {
			byte[] buff = new byte[DEFAULT_BUFFER_SIZE];
			int numChars;
			while ((numChars = reader.read(buff, 0, buff.length)) != -1) {
				writer.write(buff, 0, numChars);
			}

		} catch (IOException ex) {

			// Any read or write IOException is replaced by one naming both paths, without the
			// original attached as cause.
			throw new IOException("IOException when transferring " + fromLocation.getPath() + " to "
					+ toLocation.getPath());

		} finally {
			if (reader != null) {
				try {
					// The writer is closed first so its buffered bytes are flushed before the copy
					// is used.
					writer.close();
					reader.close();

				} catch (IOException ex) {
					throw new IOException("IOException when transferring " + fromLocation.getPath() + " to "
							+ toLocation.getPath());
				}
			}
		}
	}

	/** MediaPlayer onError */
	public boolean onError(MediaPlayer mp, int what, int extra) {

		MBLogger.writeLog(TAG, "Error in MediaPlayer: (" + what + ") with extra (" + extra + ")");
		// The failing player is released first; the listener then gets MEDIA_STREAMING_ERROR and
		// status becomes FAILED_TO_PREPARE.
		finalizeMediaPlayer();

		MBAdRequestError error = new MBAdRequestError(ResultsCodes.MEDIA_STREAMING_ERROR,
				"FAILED_DELIVERY");

		fireMediaStreamError(error);
		if (afChangeListener != null) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			audioManager.abandonAudioFocus(afChangeListener);
		}

		// Returning false signals to completionlistener that we have not
		// recovered.
		return false;
	}

	/** MediaPlayer onCompletion */
	public void onCompletion(MediaPlayer mp) {

		// A completion before the download has finished is the end of a partial copy and is not
		// reported.
		if (hasFinishedDownloading == true) {
			MBLogger.writeLog(TAG, "Finished playing the AD");
			finalizeMediaPlayer();

			if (mediaListener != null)
				mediaListener.onMediaStreamComplete();

		}
		// Focus is given up on every completion, including one that is not reported.
		if (afChangeListener != null) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			audioManager.abandonAudioFocus(afChangeListener);
		}
	}

	private void fireMediaStreamError(MBAdRequestError error) {
		// Any error reported through here marks the run FAILED_TO_PREPARE, even after the player
		// was ready.
		status = PreparationStatus.FAILED_TO_PREPARE;
		if (mediaListener != null)
			mediaListener.onMediaStreamError(error);

	}

	/**
	 * Does nothing; createMediaPlayer prepares synchronously and reads state right after prepare
	 * returns.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {

	}

	private void errorOccurred(int errorCode, String errorString) {
		// Errors from any thread are packed into a Message, with what holding the code and
		// "result" the text, and handled on messageHandler's thread.
		Message msg = Message.obtain();
		msg.what = errorCode;
		Bundle bundle = new Bundle();
		bundle.putString("result", errorString);
		msg.setData(bundle);
		messageHandler.sendMessage(msg);
	}

	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The listener is notified before the player is released.
			MBAdRequestError error = new MBAdRequestError(msg.what, msg.getData().getString("result"));
			fireMediaStreamError(error);
			finalizeMediaPlayer();

		}
	};

	public PreparationStatus getPreparedStatus() {
		return status;
	}

	private void requestAudioFocus() {

		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		// Asks for a transient gain on the music stream; afChangeListener then pauses on a
		// transient loss and resumes on regain.
		int result = audioManager.requestAudioFocus(afChangeListener, 
                AudioManager.STREAM_MUSIC, 
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			MBLogger.writeLog(TAG, "AUDIOFOCUS_REQUEST_FAILED");
		}else{
			MBLogger.writeLog(TAG, "AUDIOFOCUS_REQUEST_GRANTED");
		}
	
	}

	AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				MBLogger.writeLog(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				MBLogger.writeLog(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
				// Only a transient loss pauses playback; ducking and permanent loss are just
				// logged.
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {

					mediaPlayer.pause();
				}
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				MBLogger.writeLog(TAG, "AUDIOFOCUS_LOSS");
				break;
			case AudioManager.AUDIOFOCUS_GAIN:
				MBLogger.writeLog(TAG, "AUDIOFOCUS_GAIN");
				// Resumes any existing player that is not playing, including one that
				// startStreaming has not started yet.
				if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
					mediaPlayer.start();
				}
				break;
		
			}

		}
	};
}
