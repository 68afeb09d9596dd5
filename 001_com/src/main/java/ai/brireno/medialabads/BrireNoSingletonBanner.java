/*
 * A FrameLayout that shows one shared ad view, looked up from SingletonAdView by ad unit name, and
 * moves that view into whichever container is currently resumed. Construction reads XML attributes
 * for height, gravity, screen name and ad unit name. startBanner then prepares the ad, registers
 * the container as a lifecycle observer of its FragmentActivity and enables refresh, once per
 * instance. On resume the ad view is taken from any earlier parent and added here; on pause it is
 * removed and the container collapses to wrap content. The paused flag, set by pause() and cleared
 * by resume(), makes the lifecycle callbacks skip both steps.
 */
package ai.brireno.medialabads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class BrireNoSingletonBanner extends FrameLayout implements LifecycleObserver {

    /**
     * Shared ad looked up by ad unit name. onDestroy can set it to null, which is why most methods
     * check it first.
     */
    private SingletonAdView bannerAd;
    /**
     * Screen name given to the ad on each attach. It is "other" unless the XML attribute or
     * setScreenTargeting supplies one.
     */
    private String screenName = "other";
    private int bannerGravity = Gravity.CENTER;
    /**
     * Height that expandContainer applies when a visible ad is attached. It stays WRAP_CONTENT
     * when no attribute sets it.
     */
    private int bannerHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Stays null when the view is built without attributes, so startBanner does nothing until
     * setConfiguration sets it.
     */
    private String adUnitName = null;
    /**
     * While true, the lifecycle pause and resume callbacks leave the ad view where it is.
     */
    private boolean paused = false;
    /**
     * onDestroy destroys the shared ad only when the current orientation still equals this value
     * captured at init.
     */
    private int orientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * Guards startBanner so that preparing the ad and registering the observer happen once per
     * instance.
     */
    private boolean started;

    /**
     * Without attributes adUnitName stays null, so this banner starts only after setConfiguration.
     */
    public BrireNoSingletonBanner(@NonNull final Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Inflated from XML, the attributes give adUnitName a non-null value, so startBanner can run
     * at once.
     */
    public BrireNoSingletonBanner(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        startBanner();
    }

    public BrireNoSingletonBanner(@NonNull final Context context,
                                   @Nullable final AttributeSet attrs,
                                   final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
        startBanner();
    }

    public BrireNoSingletonBanner(@NonNull final Context context,
                                   @Nullable final AttributeSet attrs,
                                   final int defStyleAttr,
                                   final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
        startBanner();
    }

    @SuppressLint("ObsoleteSdkInt")
    private void init(final Context context,
                      final AttributeSet attrs) {
        AdLogger.debug("BrireNoSingletonBanner", "init with context: " + context);
        EventTracker2.getInstance().init(context.getApplicationContext());
        // Captured here for the orientation comparison in onDestroy.
        orientation = context.getResources().getConfiguration().orientation;
        if (attrs != null) {
            final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.BrireNoSingletonBanner);
            try {
                // When the attribute is absent, the default WRAP_CONTENT (-2) is returned, so
                // bannerHeight is either a pixel size or that constant.
                bannerHeight = attributes.getDimensionPixelSize(
                        R.styleable.BrireNoSingletonBanner_bannerHeight, ViewGroup.LayoutParams.WRAP_CONTENT);

                final String screenName = attributes.getString(R.styleable.BrireNoSingletonBanner_screenName);
                // A missing or empty attribute keeps the default "other".
                if (!TextUtils.isEmpty(screenName)) {
                    this.screenName = screenName;
                }
                bannerGravity = attributes.getInt(R.styleable.BrireNoSingletonBanner_bannerGravity, Gravity.CENTER);
                adUnitName = attributes.getString(R.styleable.BrireNoSingletonBanner_adUnitName);
                // A missing or empty ad unit falls back to "singleton", so after reading
                // attributes adUnitName is never null.
                if (TextUtils.isEmpty(adUnitName)) {
                    adUnitName = "singleton";
                }
            } finally {
                // Recycling in finally releases the TypedArray even if reading an attribute
                // throws.
                attributes.recycle();
            }
        }
        // Without attributes the name passed here is still null.
        bannerAd = SingletonAdView.get(adUnitName);
    }

    /**
     * Collapses the container while it shows no ad. getLayoutParams() returns null until the view
     * has layout params, so until then this does nothing.
     */
    private void wrapContent() {
        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams == null) return;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setLayoutParams(layoutParams);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private void onCreate() {
        AdLogger.verbose("BrireNoSingletonBanner", "onCreate");
    }

    /**
     * Like wrapContent, this does nothing before layout params exist. attachToContainer calls it
     * only when the ad view is visible.
     */
    public void expandContainer() {
        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams == null) return;
        layoutParams.height = bannerHeight;
        setLayoutParams(layoutParams);
    }

    /**
     * Skipped when paused is already true, because pause() already detached the view.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void onPause() {
        AdLogger.verbose("BrireNoSingletonBanner", "onPause");

        if (null != bannerAd) {
            if (!paused) {
                bannerAd.pause();
                removeAllViews();
                wrapContent();
            }
        }
    }

    /**
     * Re-adds the shared view and then passes this container to the ad. Skipped while paused.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onResume() {
        AdLogger.verbose("BrireNoSingletonBanner", "onResume");

        if (null != bannerAd) {
            if (!paused) {
                attachToContainer();
                bannerAd.attach(true, this);
            }
        }
    }

    /**
     * A view can have only one parent, and addView throws IllegalStateException otherwise. So the
     * ad view is taken from its old parent first, which also clears every other child of that
     * parent.
     */
    private void attachToContainer() {
        AdLogger.debug("BrireNoSingletonBanner", "attachToContainer");
        final View adView = bannerAd.getView();
        // With no ad view yet, the container collapses instead of keeping empty space.
        if (null == adView) {
            Log.e("BrireNoSingletonBanner", "BrireNo Ad view is null");
            wrapContent();
            return;
        }

        // Existing children are only logged, not removed.
        if (getChildCount() > 0) {
            Log.e("BrireNoSingletonBanner", "BrireNo Ad view already here");
        }

        final ViewParent parent = adView.getParent();
        if (parent != null) {
            Log.e("BrireNoSingletonBanner", "BrireNo Ad view has parent");
            ((ViewGroup) parent).removeAllViews();
        }

        bannerAd.setScreenName(screenName);
        addView(adView);
        // After addView the child carries FrameLayout params, so the cast holds, and gravity
        // positions the ad inside a taller container.
        final FrameLayout.LayoutParams layoutParams = (LayoutParams) adView.getLayoutParams();
        layoutParams.gravity = bannerGravity;
        adView.setLayoutParams(layoutParams);

        // Only a visible ad expands the container; otherwise it keeps its current height.
        if (adView.getVisibility() == View.VISIBLE) {
            expandContainer();
        }

    }

    /**
     * The view is always removed. The shared ad is destroyed only if the activity is the task root
     * and the orientation matches the one at init: init in portrait (1) and destroy in landscape
     * (2) keeps the ad alive.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
        AdLogger.verbose("BrireNoSingletonBanner", "onDestroy");
        removeAllViews();
        // Assumes the context is a FragmentActivity, as startBanner does.
        final FragmentActivity activity = (FragmentActivity) getContext();

        if (activity != null) {
            if (activity.isTaskRoot()) {
                final int orientationGetContext = getContext().getApplicationContext().getResources().getConfiguration().orientation;

                if (orientation == orientationGetContext) {
                    bannerAd.destroy(getContext(), adUnitName);
                    bannerAd = null;
                }
            }
        }

    }

    /**
     * onPause runs while paused is still false, so the view really is detached. The flag then
     * blocks later lifecycle callbacks.
     */
    public void pause() {
        onPause();
        paused = true;
    }

    /**
     * The flag is cleared first so that onResume does its work.
     */
    public void resume() {
        paused = false;
        onResume();
    }

    public void setBannerAdListener(final BrireNoAdView.BannerAdListener bannerAdListener) {
        if (null != bannerAd) {
            bannerAd.setBannerAdListener(bannerAdListener);
        } else {
            AdLogger.warn("BrireNoSingletonBanner", "Banner not initialized yet");
        }
    }

    /**
     * When an ad exists and a unit is set, a configuration for another unit throws. For example,
     * "singleton" from XML with a configuration for "x" fails. If the ad was destroyed, a new one
     * is looked up by the configuration's name. startBanner does nothing if this instance has
     * already started.
     */
    public void setConfiguration(final BrireNoConfiguration configuration) {

        if (null != bannerAd && null != adUnitName) {
            if (!adUnitName.equals(configuration.getAdUnitName())) {
                throw new IllegalStateException("You can't change the ad unit of a BrireNoSingletonBanner");
            }
        }

        if (null == bannerAd) {
            bannerAd = SingletonAdView.get(configuration.getAdUnitName());
        }

        bannerAd.configure(getContext(), configuration);
        adUnitName = configuration.getAdUnitName();
        startBanner();
    }

    /**
     * Stored for the next attach and pushed to the current ad right away.
     */
    public void setScreenTargeting(final String screenName) {
        this.screenName = screenName;
        if (null != bannerAd) {
            bannerAd.setScreenName(screenName);
        }
    }

    /**
     * Age goes to the UserData singleton, not to the ad. It is only skipped, with a warning, when
     * there is no ad.
     */
    public void setUserAge(final int age) {
        if (null != bannerAd) {
            UserData.getInstance().setAge(age);
        } else {
            AdLogger.warn("BrireNoSingletonBanner", "Banner not initialized yet");
        }
    }

    public void setUserGender(final UserGender gender) {
        if (null != bannerAd) {
            UserData.getInstance().setGender(gender);
        } else {
            AdLogger.warn("BrireNoSingletonBanner", "Banner not initialized yet");
        }
    }

    public void startBanner() {
        // Needs an ad unit name and runs once per instance.
        if (adUnitName != null && !started) {
            started = true;
            bannerAd.prepare(getContext());
            final FragmentActivity activity = (FragmentActivity) getContext();
            AdLogger.debug("BrireNoSingletonBanner", "startBanner for " + activity);
            // Registering the observer drives onResume, onPause and onDestroy. A new observer is
            // brought up to the owner's current state, so onResume may fire here at once.
            activity.getLifecycle().addObserver(this);
            bannerAd.setRefreshEnabled(true);
        }
    }

}
