/*
 * Base view for a pop-up ad. The constructor measures the display and calls buildGUI, which
 * creates the ad, logo and close image views and starts a background thread that downloads three
 * bitmaps. That thread sizes the banner, logo and close button from the screen size and a density
 * ratio, scales the bitmaps and assigns them to the views. It then calls the subclass's
 * drawLayouts, or calls onBannerFailedToLoad on the listener if any exception occurs. Taps go to
 * the listener or to BitmapUtils.performAction, and release recycles the bitmaps.
 */
package com.velvinor.android.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velvinor.android.constants.LibraryNumericValues;
import com.velvinor.android.debug.MBLogger;
import com.velvinor.android.model.CompanionAds;

import java.io.IOException;

/**
 * Subclasses supply drawLayouts to arrange the three layouts once the bitmaps are ready; both
 * subclasses shown here finish by calling onBannerLoaded.
 */
abstract class Banner extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {
	private static final String TAG = "Banner";
	protected ImageView adView;
	protected ImageView closeView;
	protected ImageView mbView;
	protected RelativeLayout adViewLayout;
	protected RelativeLayout closeViewLayout;
	protected RelativeLayout mbViewLayout;
	protected BannerListener bannerListener;
	protected PopUpBanner popUpBanner;
	Bitmap BannerImage;
	Bitmap closeImage;
	Bitmap mbImage;
	protected BitmapLoaderThread bitmapLoaderThread;
	private Context context;
	protected int closeDimention;
	protected int mbImageHeight;
	protected int mbImageWidth;
	/**
	 * closeImagePadding is multiplied in place by the density ratio in the scale-up branch, while
	 * screenMargins is only used in the fit test.
	 */
	protected int closeImagePadding = 10;
	protected int screenMargins = 20;
	protected int bannerWidth;
	protected int bannerHeight;
	/**
	 * screenWidth and screenHeight are in pixels, with the shorter side always held in
	 * screenWidth, so sizing does not depend on orientation.
	 */
	private int screenWidth;
	private int screenHeight;
	private CompanionAds companionAds;

	@SuppressLint("NewApi")
	public Banner(PopUpBanner popUpBanner, BannerListener bannerListener, Context context, CompanionAds companionAds) {
		super(context);
		this.context = context;
		this.popUpBanner = popUpBanner;
		this.bannerListener = bannerListener;
		this.companionAds = companionAds;

		
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
    	
		// Display.getSize is available only from this API level onward; older releases fall back
		// to getWidth and getHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
    	    Point size = new Point();
    	    display.getSize(size);
    	    screenWidth = size.x;
    	    screenHeight = size.y;
    	}
    	else {
    		screenWidth = display.getWidth();
    	    screenHeight = display.getHeight();
    	}
		
		// width is always the smaller side
		if(screenWidth > screenHeight) {
			// For example, a 1920x1080 landscape display ends up with screenWidth 1080 and
			// screenHeight 1920.
			int temp = screenWidth;
			screenWidth = screenHeight;
			screenHeight = temp;
		}
		MBLogger.writeLog(TAG, "screenWidth " + screenWidth);
		MBLogger.writeLog(TAG, "screenHeight " + screenHeight);
		// Because buildGUI runs inside the constructor, downloading starts as soon as a banner is
		// constructed.
		buildGUI();
	}

	protected void buildGUI() {
		adView = new ImageView(context);
		mbView = new ImageView(context);
		closeView = new ImageView(context);
		adViewLayout = new RelativeLayout(context);
		mbViewLayout = new RelativeLayout(context);
		closeViewLayout = new RelativeLayout(context);
		closeView.setOnClickListener(this);
		mbView.setOnClickListener(this);
		adView.setOnTouchListener(this);
		initBannerImage(companionAds.getBannerURL());
		
	}


	/**
	 * The url parameter is only logged; the thread reads the banner URL from companionAds again.
	 */
	private void initBannerImage(String url) {
		MBLogger.writeLog(TAG, "init companion Ad : "+url);
		bitmapLoaderThread = new BitmapLoaderThread();
		bitmapLoaderThread.start();
	}

	class BitmapLoaderThread extends Thread {
		@Override
		public void run() {
			try {
				MBLogger.writeLog(TAG, "Banner Thread");
				// Each download blocks this thread, and an IOException from any of the three skips
				// layout and ends in onBannerFailedToLoad.
				BannerImage = BitmapUtils.loadBitmap(companionAds.getBannerURL());
				// The system property velvinor.images replaces the host of the logo and close images.
				String images = System.getProperty("velvinor.images", "http://static.adnetwork.example");
				mbImage = BitmapUtils.loadBitmap(images + "/lib_resources/img/bottom-Right-retina.png");
				closeImage = BitmapUtils.loadBitmap(images + "/lib_resources/img/close40.png");
				
				// if the screen width or height or both are less than default value
				if(screenWidth < LibraryNumericValues.DEFAULT_WIDTH || screenHeight < LibraryNumericValues.DEFAULT_HEIGHT) {
					MBLogger.writeLog(TAG, "if the screen width or height or both are * less than default value");
					
					// On small screens the banner fills the width minus 20 pixels at a 300:250
					// aspect. For screenWidth 320 this gives 300x250. Only the banner bitmap is
					// rescaled; the logo and close bitmaps keep their downloaded size.
					bannerWidth = (int) ((screenWidth - 20) / 300.0 * 300.0);
					bannerHeight = (int) ((screenWidth - 20) / 300.0 * 250.0);
					mbImageWidth = LibraryNumericValues.MB_IMAGE_WIDTH;
					mbImageHeight = LibraryNumericValues.MB_IMAGE_HEIGHT;
					closeDimention = LibraryNumericValues.CLOSE_DIMENSION;
					
					BannerImage = Bitmap.createScaledBitmap(BannerImage, bannerWidth, bannerHeight, true);
				}
				else {					
					// this part if for screen sized equal or bigger
				    final DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
				    // ratio is horizontal dpi divided by the default density of 160, so an xdpi of
				    // 320 gives 2.0 and doubles every default size if the result still fits.
				    double ratio = displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT;
				    
				    // scale up by the screen density only if the banner still fits within the margins
				    int tempBannerWidth = (int) (LibraryNumericValues.BANNER_WIDTH * ratio);
				    int tempBannerHeight = (int) (LibraryNumericValues.BANNER_HEIGHT * ratio);
				    
				    // If either scaled side exceeds the screen minus screenMargins, the unscaled
				    // defaults are used instead.
				    if((tempBannerWidth <= (screenWidth - screenMargins)) && (tempBannerHeight <= (screenHeight - screenMargins))) {
					    bannerWidth = tempBannerWidth;
					    bannerHeight = tempBannerHeight;
					    mbImageWidth = (int) (LibraryNumericValues.MB_IMAGE_WIDTH * ratio);
					    mbImageHeight = (int) (LibraryNumericValues.MB_IMAGE_HEIGHT * ratio);
					    closeDimention = (int) (LibraryNumericValues.CLOSE_DIMENSION * ratio);
					    closeImagePadding = (int) (closeImagePadding * ratio);
					    
					    MBLogger.writeLog(TAG, "Bnnaer resizing scalling up new banner width: " + bannerWidth + " banner height: " + bannerHeight);

					    BannerImage = Bitmap.createScaledBitmap(BannerImage, bannerWidth, bannerHeight, true);
				    	mbImage = Bitmap.createScaledBitmap(mbImage, mbImageWidth, mbImageHeight, true);
				    	closeImage = Bitmap.createScaledBitmap(closeImage, closeDimention, closeDimention, true);
				    }
				    else {
				    	MBLogger.writeLog(TAG, "Bnnaer resizing do nothing");

						// Here the dimension fields take the defaults, but no bitmap is rescaled,
						// so each keeps its downloaded pixel size.
						bannerWidth = LibraryNumericValues.BANNER_WIDTH;
						bannerHeight = LibraryNumericValues.BANNER_HEIGHT;
						mbImageWidth = LibraryNumericValues.MB_IMAGE_WIDTH;
						mbImageHeight = LibraryNumericValues.MB_IMAGE_HEIGHT;
						closeDimention = LibraryNumericValues.CLOSE_DIMENSION;
				    }
				    
				    MBLogger.writeLog(TAG, "bannerWidth: " + bannerWidth + " ratio: " + ratio + " screen size w: " + screenWidth + " h: " + screenHeight);
				}
				// The CENTER scale type draws the bitmap at its own size, centred, without fitting
				// it to the view.
				adView.setImageBitmap(BannerImage);
				adView.setScaleType(ImageView.ScaleType.CENTER);

				closeView.setImageBitmap(closeImage);
				mbView.setImageBitmap(mbImage);
				// drawLayouts is called on this loader thread, not on the thread that built the
				// banner.
				drawLayouts();
			} catch (NullPointerException e) {
				bannerListener.onBannerFailedToLoad();
				MBLogger.writeLog(TAG, "Banner will not be shown");
				MBLogger.writeLog(TAG, e.toString());
			} catch (IOException e) { 
				bannerListener.onBannerFailedToLoad();
				MBLogger.writeLog(TAG, "Banner will not be shown");
				MBLogger.writeLog(TAG, e.toString());
			}
			catch (Exception e) { 
				bannerListener.onBannerFailedToLoad();
				MBLogger.writeLog(TAG, "Banner will not be shown");
				MBLogger.writeLog(TAG, e.toString());
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The sender is compared by identity, and clicks from any other view are ignored.
		if(v == closeView) {
			// this means that close image is clicked
			bannerListener.onCloseButtonClicked();
		}
		else if(v == mbView) {
			onMbLinkClick();
		}
	}
	
	/**
	 * Both drawLayouts implementations leave closeViewLayout INVISIBLE, so this is the call that
	 * reveals it; any exception is swallowed.
	 */
	protected void showCloseButton() {
		try {
			if(closeViewLayout != null) {
				closeViewLayout.setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e) {
			
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only touches on the ad view count, and returning false leaves the event to the view's
		// own handling.
		if(v == adView) {
			onBannerClick();
		}
		return false;
	}
	
	/**
	 * Subclasses override this to notify the listener first and then call super, which opens the
	 * click-through URL.
	 */
	protected void onBannerClick() {
		MBLogger.writeLog(TAG, "onBannerClick");
		
		// only open when a click-through url is present
		if(companionAds != null && companionAds.getClickThrough() != null) {
			BitmapUtils.performAction(context, companionAds.getClickThrough());
		}
	}

	abstract void drawLayouts();
	
	/**
	 * Opens a fixed network address through the same view-intent helper.
	 */
	private void onMbLinkClick() {
		MBLogger.writeLog(TAG, "onMbLinkClick");
		BitmapUtils.performAction(context, "http://adnetwork.example");
	}

	/**
	 * Each bitmap is recycled at most once, because the isRecycled checks turn repeat calls into
	 * no-ops.
	 */
	protected void release() {
		if (BannerImage != null && !BannerImage.isRecycled()) {
			BannerImage.recycle();
		}
		if (mbImage != null && !mbImage.isRecycled()) {
			mbImage.recycle();
		}
		if (closeImage != null && !closeImage.isRecycled()) {
			closeImage.recycle();
		}
	}
}
