/*
 * Wraps a Banner view in a PopupWindow centred over the screen, and turns banner load, click and
 * close events into PopUpBannerListener callbacks. A load result sets the preparation status and
 * then reports ready or error. show, hide and showCloseButton post their work to the main looper,
 * and the show and dismiss steps run inside AsyncTask callbacks there. For interstitials, showing
 * saves the activity window's flags and sets full screen, and dismissing restores the full-screen
 * bit from that saved value.
 */
package com.velvinor.android.banner;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.velvinor.android.constants.PreparationStatus;
import com.velvinor.android.constants.ResultsCodes;
import com.velvinor.android.debug.MBLogger;
import com.velvinor.android.model.CompanionAds;
import com.velvinor.android.sdk.MBAdRequestError;
import com.velvinor.android.sdk.MBBannerType;

abstract class PopUpBanner extends PopupWindow implements BannerListener, IPopUpBanner {
	/**
	 * Content view of the pop-up; DissmissTask sets it to null after releasing it, so the
	 * ReleaseTask that hide runs next does not release it a second time.
	 */
	protected Banner banner;
	private Context context;
	protected MBBannerType bannerType;

	private boolean stopFlag;
	private static String TAG = "PopUpBanner";
	/**
	 * Window flags saved by hideStatusBar just before full screen is set; it stays 0 if that never
	 * ran, so a later restore then clears the full-screen bit.
	 */
	private int flags;

	private PopUpBannerListener popUpListener;
	/**
	 * Moves from NOT_PREPARED to PREPARED or FAILED_TO_PREPARE once the banner reports its load
	 * result.
	 */
	private PreparationStatus status = PreparationStatus.NOT_PREPARED;
	
	protected PopUpBanner(Context context, CompanionAds companionAds, PopUpBannerListener popUpListener) {
		super(context);

		this.context = context;
		this.popUpListener = popUpListener;
		this.stopFlag = false;
		setBackgroundDrawable(null);
	}

	private void hideStatusBar() {  // Runs on the UI thread
        Handler mHandler = new Handler(Looper.getMainLooper());	
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
		        try {
		            // The cast throws if the context is not an Activity, and the empty catch then
		            // leaves the window as it was.
		            Activity parent = (Activity) PopUpBanner.this.context;
		            Window window = parent.getWindow();
		            WindowManager.LayoutParams layoutParameter = window.getAttributes();
		            flags = layoutParameter.flags;
		            // The mask limits the change to the FLAG_FULLSCREEN bit; all other window
		            // flags keep their values.
		            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

		        } catch (Exception e) {
		        }
			}
		});
	}

	@Override
    public void onBannerLoaded() {
        try {

            // If this step or the listener call throws, an error is reported instead; when the
            // listener is what throws, the status already reads PREPARED.
            setContentView(banner);
			this.status = PreparationStatus.PREPARED;
			
			this.popUpListener.onPopUpBannerIsReady();
			
        } catch (Exception e) {
        	
        	MBAdRequestError error = new MBAdRequestError(ResultsCodes.POPUP_LOAD_ERROR, "FAILED_DELIVERY");
    		this.popUpListener.onPopUpBannerError(error);
			   
        }
	}

	public void hide() {
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				try {
				        // AsyncTask.execute runs onPreExecute on this main thread before
				        // returning, so the pop-up is dismissed and the banner released before
				        // onBannerDismissed fires.
				        if (isShowing()) {
				        	new DissmissTask().execute(new String[] {""});
				            PopUpBanner.this.popUpListener.onBannerDismissed();
				        }
				        // Runs even when the pop-up is not showing, so a hidden or never-shown
				        // banner is still released.
				        PopUpBanner.this.release();
				        
				    } catch (Exception ignored) {
				    }
			}
		});
            }
	
	
	public void onCloseButtonClicked() {
		this.popUpListener.onCloseButtonClicked();
	}

	public void release() {
		new ReleaseTask().execute(new String[] {""});	
	}

	// While the flag is set, a pending show does not display the pop-up.
	public void setStopFlag(boolean stopFlag) {
		this.stopFlag = stopFlag;
	}

	public void showCloseButton() {
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
		        try {
		            if (PopUpBanner.this.banner != null) {
		            	PopUpBanner.this.banner.showCloseButton();
		            }
		        } catch (Exception ignored) {
		        }
			}
		});
	}
	
	public PreparationStatus getPreparedStatus() {
		return this.status;
	}
	
	// Set the full screen/status bar flag to its original state.
    public void setFullScreenFlag() {
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				 try {
			            Activity parent = (Activity) PopUpBanner.this.context;
			            Window window = parent.getWindow();
			            // Only the full-screen bit of the saved flags is applied: if they lacked
			            // it, for example a saved 0, the bit is cleared; if they had it, it stays
			            // set.
			            window.setFlags(flags,
			                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
			        } catch (Exception e) {
			        	MBLogger.writeLog(TAG, e.getMessage());
			        }
			}
		});
	}
	public void show() {
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// onPostExecute runs on the main thread only after the empty background step, so a
				// setStopFlag(true) made in between still cancels the show.
				new ShowPopUpTask().execute(new String[] {""});
			}
		});
			}
    
    @Override
    public void onBannerWasClicked() {
        popUpListener.onBannerWasClicked();
    }

    @Override
    public void onBannerFailedToLoad() {
		// Set before the listener call so getPreparedStatus already reads FAILED_TO_PREPARE inside
		// the callback.
		this.status = PreparationStatus.FAILED_TO_PREPARE;
		MBAdRequestError error = new MBAdRequestError(ResultsCodes.POPUP_LOAD_ERROR, "FAILED_DELIVERY");
		this.popUpListener.onPopUpBannerError(error);
    }
	
	/**
	 * All work is in onPreExecute, which runs on the thread calling execute (the main thread when
	 * called from hide): dismiss, restore full screen for interstitials, then release and clear
	 * the banner.
	 */
	private class DissmissTask extends AsyncTask<String, Void, String> {

		protected void onPreExecute() {
			try {
			PopUpBanner.this.dismiss();
			if (PopUpBanner.this.bannerType == MBBannerType.INTERSTITIAL) {
				PopUpBanner.this.setFullScreenFlag();
			}
				if (PopUpBanner.this.banner != null) {
					PopUpBanner.this.banner.release();
					PopUpBanner.this.banner = null;
				}
			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... params) {
			return null;
		}
	}
	
	/**
	 * Same steps as DissmissTask but the banner reference is kept; after hide it is already null,
	 * so only the dismiss and flag restore repeat.
	 */
	private class ReleaseTask extends AsyncTask<String, Void, String> {
		protected void onPreExecute() {
			try {
				PopUpBanner.this.dismiss();
				if (PopUpBanner.this.banner != null) {
					PopUpBanner.this.banner.release();
				}
				if (PopUpBanner.this.bannerType == MBBannerType.INTERSTITIAL) {
					PopUpBanner.this.setFullScreenFlag();
				}
			} catch (Exception ignored) {
			}
						
		}
		
		@Override
		protected String doInBackground(String... params) {
			return null;
		}
	}
	
	private class ShowPopUpTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return null;
		}

		protected void onPostExecute(String result) {
			try {
				if (!PopUpBanner.this.stopFlag) {
					// Placed at the centre with zero x and y offset.
					PopUpBanner.this.showAtLocation(PopUpBanner.this.banner, Gravity.CENTER, 0, 0);
					PopUpBanner.this.stopFlag = false;
					PopUpBanner.this.popUpListener.onBannerShown();
					// Full screen is set only after the pop-up is shown and the listener told, and
					// only for interstitials.
					if (PopUpBanner.this.bannerType == MBBannerType.INTERSTITIAL) {
						PopUpBanner.this.hideStatusBar();
					}
				}
			} catch (Exception e) {
			}
		}
	}
}
