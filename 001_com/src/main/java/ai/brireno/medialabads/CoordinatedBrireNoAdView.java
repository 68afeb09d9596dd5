/*
 * Shows one banner ad at a time while the next one loads out of sight, by alternating two
 * BrireNoAdView children inside this FrameLayout. initialize stores the configuration and either
 * builds both children at once or waits for Ana's initialization callback. loadAd then records the
 * refresh mode and posts loadRunnable on a main-looper Handler. Each run of loadRunnable swaps in
 * the hidden child if its load succeeded, fades the old one out and starts loading the child now
 * off screen; internalAdListener reports those loads back through nextAdReady. pause and resume
 * cancel and reschedule the runnable, and the hierarchy callbacks enable child refresh only on a
 * lone remaining child.
 */
package ai.brireno.medialabads;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import testing.TestParams;

/**
 * Coordinates {@link BrireNoAdView} load and refresh calls to ensure that the Ad is never hidden
 * by the loading of another ad. Accomplishes this by using two BrireNoAdView objects and switches
 * between them when the next ad is ready to be displayed.
 *
 */
public class CoordinatedBrireNoAdView extends FrameLayout implements ViewGroup.OnHierarchyChangeListener {

    private static final String TAG = "CoorBrireNoAdView";
    /**
     * Template configuration from initialize; each child receives its own rebuilt copy of it.
     */
    private BrireNoConfiguration configuration;
    /**
     * Created in initialize, so it is null before that call; pause and destroy check for that.
     */
    private Handler handler;
    /**
     * Both children stay null until createAdViews succeeds, and are created and initialized
     * together.
     */
    private BrireNoAdView primaryAdView;
    private BrireNoAdView secondaryAdView;

    /**
     * activeAdView is the child currently shown; outgoingAdView is the other one, which loads the
     * next ad. swapAdView and fadeOutOldView exchange these roles on each swap.
     */
    private BrireNoAdView activeAdView;
    private BrireNoAdView outgoingAdView;

    /**
     * Refresh mode from the latest loadAd or resume call; false means single load without
     * swapping.
     */
    private boolean startRefreshTimer;
    /**
     * Set by internalAdListener when the outgoing child finishes a successful load in refresh
     * mode; consumed by the next run of loadRunnable.
     */
    private boolean nextAdReady;
    /**
     * While set, a successful load posts loadRunnable right away instead of waiting for the
     * refresh timer.
     */
    private boolean showImmediately;
    private boolean initialized;
    private boolean paused;
    private BrireNoAdView.BannerAdListener bannerAdListener;
    /**
     * True once both children exist and are initialized; loadAd waits for this.
     */
    private boolean adsInitialized;
    /**
     * Marks a loadAd call made before the children existed; anaListener or resume replays it.
     */
    private boolean loadDelayed;
    private boolean destroyed;
    /**
     * Elapsed-realtime time of the last loadRunnable run; resume uses it to work out how much of
     * the refresh interval is left.
     */
    private long lastLoadTime;
    private int instanceId;
    private Context context;
    private static int instanceCount = 0;

    public CoordinatedBrireNoAdView(Context context) {
        super(context);
        initContext(context);
    }

    public CoordinatedBrireNoAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public CoordinatedBrireNoAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContext(context);
    }

    /**
     * Unwraps a MutableContextWrapper to its base context; that stored context is the one the
     * children are later created with.
     */
    private void initContext(Context context) {
        if (context instanceof MutableContextWrapper){
            this.context = ((MutableContextWrapper)context).getBaseContext();
        } else {
            this.context = context;
        }
        AdLogger.debug(TAG,"Created CoordinatedBrireNoAdView with context: " + this.context);
        //log instance, capping count at 50
        instanceId = instanceCount = Math.min(50, ++instanceCount);

        EventTracker2.getInstance().setContext(this.context);
        EventTracker2.getInstance().track("ANA-d Created", new Pair<>("extra", instanceCount));
    }

    /**
     * Shared by both children. In refresh mode a success marks the hidden ad ready and, if
     * showImmediately was set, posts the swap at once. In single-load mode a failure while not
     * paused schedules loadRunnable after the refresh interval, which reloads the active child in
     * place.
     */
    private BrireNoAdView.BannerAdListener internalAdListener = new BrireNoAdView.BannerAdListener() {
        @Override
        public synchronized void onLoadFinished(boolean success) {
            AdLogger.debug(TAG, "onLoadFinished - mShowImmediately = " + showImmediately + ", mStartRefreshTimer = " + startRefreshTimer + ", mPaused = " + paused);
            if (success) {
                if (startRefreshTimer) {
                    nextAdReady = true;
                    if (showImmediately) {
                        showImmediately = false;
                        scheduleLoadNow();
                    }
                }
            } else {
                if (!startRefreshTimer && !paused) {
                    scheduleRefresh();
                }
            }
        }
    };
    /**
     * Runs when Ana finishes initializing: builds the children, then replays a delayed loadAd. If
     * paused, loadDelayed stays true so resume can replay it later.
     */
    private Ana.AnaListener anaListener = new Ana.AnaListener() {
        @Override
        public void onAdInitialized(Context context) {
            AdLogger.debug(TAG, "onAdInitialized");
            createAdViews();
            if (loadDelayed) {
                if (!paused){
                    loadAd(startRefreshTimer);
                }else{
                    AdLogger.verbose(TAG,"Skipping loadAd because paused");
                    EventTracker2.getInstance().track("ANA-d Initialized While Paused");
                }
            }
        }
    };

    /**
     * Refresh cycle, traced from the first loadAds: active is primary (empty) and outgoing is
     * secondary. The first run skips the swap and starts secondary loading. Its success posts
     * another run, which swaps secondary in, makes primary outgoing and starts loading it. In
     * single-load mode the active child simply reloads.
     */
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            if (paused){
                AdLogger.warn(TAG,"mLoadRunnable running while paused");
                EventTracker2.getInstance().track("ANA-d Refresh While Paused",new Pair<>("extra",instanceId));
                return;
            }
            AdLogger.verbose(TAG, "sinceLastload: " + (SystemClock.elapsedRealtime() - lastLoadTime));
            // Stamped before the swap so resume measures from the start of this run.
            lastLoadTime = SystemClock.elapsedRealtime();
            if (nextAdReady) {
                nextAdReady = false;
                if (outgoingAdView != null) {
                    swapAdView(outgoingAdView);
                }
            } else {
                AdLogger.debug(TAG, "Skipping swap. Ad not ready,");
            }
            // Rescheduling here replaces any pending run, because scheduleAdLoad removes earlier
            // callbacks first.
            if (startRefreshTimer) {
                scheduleRefresh();
                if (outgoingAdView != null) {
                    if (!outgoingAdView.isLoading()) {
                        outgoingAdView.loadAd(false);
                    } else {
                        // The outgoing child is still busy with a load, so its completion triggers
                        // the swap directly instead of a new request.
                        showImmediately = true;
                    }
                }
            } else {
                if (activeAdView != null) {
                    activeAdView.loadAd(false);
                }
            }
        }
    };

    /**
     * Builds the children only if Ana is initialized, a configuration exists and it reports loaded
     * after refreshFromAna. Otherwise adsInitialized stays false and a pending loadAd remains
     * delayed. Each child gets a transparent background and internalAdListener, while this
     * container takes the configured background color.
     */
    private void createAdViews() {
        if (Ana.getInstance().isInitialized() && configuration != null) {
            configuration.refreshFromAna();
            if (configuration.isConfigLoaded()) {
                Context thisContext;
                if (getContext() instanceof MutableContextWrapper){
                    thisContext = ((MutableContextWrapper)getContext()).getBaseContext();
                } else {
                    thisContext = getContext();
                }

                AdLogger.debug(TAG,"Creating BrireNoAdView with context: " + this.context + " current: " + thisContext);
                primaryAdView = new BrireNoAdView(context);
                secondaryAdView = new BrireNoAdView(context);
                BrireNoConfiguration config1 = configuration.rebuild(context);
                setBackgroundColor(configuration.getBackgroundColor());
                config1.setBackgroundColor(Color.TRANSPARENT);
                config1.setBannerAdListener(internalAdListener);
                primaryAdView.initialize(config1);
                BrireNoConfiguration config = configuration.rebuild(context);
                config.setBackgroundColor(Color.TRANSPARENT);
                config.setBannerAdListener(internalAdListener);
                secondaryAdView.initialize(config);
                adsInitialized = true;
            }
        }
        EventTracker2.getInstance().track("ANA-d Initialized", new Pair<>("extra", instanceId), new Pair<>("object_type", adsInitialized));
    }

    private void scheduleRefresh() {
        // Converts the configured seconds to milliseconds, for example 30 seconds becomes a 30000
        // ms delay.
        scheduleAdLoad(configuration.getRefreshSeconds() * 1000);
    }

    private void scheduleLoadNow() {
        AdLogger.debug(TAG, "scheduleAdLoadNow");
        // Removing first keeps at most one queued run of loadRunnable.
        handler.removeCallbacks(loadRunnable);
        handler.post(loadRunnable);
    }

    /**
     * Must run before activeAdView is reassigned, since it turns the current active child into the
     * outgoing one. The removal after the 500 ms fade reads the field at that moment and triggers
     * onChildViewRemoved.
     */
    private void fadeOutOldView() {
        if (activeAdView != null) {
            outgoingAdView = activeAdView;
            activeAdView.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    AdLogger.verbose(TAG, "BrireNoAdView removed");
                    removeView(outgoingAdView);
                }
            });
        }
    }

    /**
     * Logs and tracks every time it finds this view destroyed, not only the first time.
     */
    private boolean isDestroyed(){
        if (destroyed){
            Log.e(TAG,"Ad view has been destroyed");
            EventTracker2.getInstance().track("Ad View Destroyed", new Pair<>("extra", instanceId));
        }
        return destroyed;
    }

    /////////PUBLIC//////////////////////

    public void destroy(){
        destroyed = true;
        if (handler != null) handler.removeCallbacks(loadRunnable);
        if (configuration != null) Ana.getInstance().unregisterListener(configuration.getAdUnitName());
        if (primaryAdView != null){
            primaryAdView.destroy();
        }
        if (secondaryAdView != null){
            secondaryAdView.destroy();
        }
        EventTracker2.getInstance().track("ANA-d Destroyed", new Pair<>("extra", instanceId));
    }

    /**
     * Initialize instance of {@link CoordinatedBrireNoAdView}
     *
     * @param config - This is a {@link BrireNoConfiguration} object which has the Ad unit set.
     *                 It may then get copied to up to two other BrireNoAdView objects for
     *                 loading the ad.
     */
    public void initialize(BrireNoConfiguration config) {
        ThreadChecker.checkMainThread();
        if (isDestroyed()) return;

        if (!initialized) {
            AdLogger.debug(TAG, "init");
            // Registered so that adding or removing a child re-runs syncVisibleAdView.
            setOnHierarchyChangeListener(this);

            if (config == null) {
                throw new IllegalArgumentException("Configuration must not be null");
            }
            initialized = true;
            this.configuration = config;
            bannerAdListener = config.getBannerAdListener();
            handler = new Handler(Looper.getMainLooper());
            // If Ana is already ready the children are built now; otherwise Ana is started and
            // anaListener, keyed by ad unit name, finishes the setup later.
            if (Ana.getInstance().isInitialized()) {
                createAdViews();
                EventTracker2.getInstance().track("ANA-d Initialize", new Pair<>("extra", instanceId), new Pair<>("object_type", "initialized"));
            } else {
                Ana.getInstance().initialize(context, this.configuration);
                Ana.getInstance().addListener(this.configuration.getAdUnitName(), anaListener);
                EventTracker2.getInstance().track("ANA-d Initialize", new Pair<>("extra", instanceId), new Pair<>("object_type", "pending"));
            }
        } else {
            logMessage("Already initialized");
        }

    }

    /**
     * Says nothing when no configuration has been set.
     */
    private void logMessage(String message) {
        if (configuration != null) {
            AdLogger.debug(TAG, configuration.getAdUnitName() + " " + message);
        }
    }

    /**
     * @return - Returns true if an active or outgoing ad is currently loading.
     */
    public boolean isLoading(){
        if (outgoingAdView != null && outgoingAdView.isLoading()){
            return true;
        } else if (activeAdView != null && activeAdView.isLoading()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Calls loadAd on one of the internal BrireNoAdView objects.
     *
     * @param startRefreshTimer - If true the call will refresh the ad at the interval set by the
     *                         configuration, otherwise the call will requests one ad and stop.
     */
    public void loadAd(boolean startRefreshTimer) {
        ThreadChecker.checkMainThread();
        logMessage("loadAd");
        // Cleared first so a replay from anaListener or resume does not stay marked as delayed
        // once it gets past this point.
        loadDelayed = false;
        if (isDestroyed()) {
            // Destroyed or uninitialized views report failure synchronously to the listener held
            // by the configuration.
            if (configuration != null && configuration.getBannerAdListener() != null) {
                configuration.getBannerAdListener().onLoadFinished(false);
            }
            return;
        }
        if (!initialized) {
            if (configuration != null && configuration.getBannerAdListener() != null) {
                configuration.getBannerAdListener().onLoadFinished(false);
            }
            Log.e(TAG, (configuration != null ? configuration.getAdUnitName() : null) + " Must call initialize() before loadAd()");
            return;
        }
        EventTracker2.getInstance().track("ANA-d Load Ad Called", new Pair<>("extra", instanceId), new Pair<>("object_type", adsInitialized));
        // Stored before the delay check so a later replay uses this mode.
        this.startRefreshTimer = startRefreshTimer;
        if (!adsInitialized){
            AdLogger.debug(TAG,"loadAd - delaying for init");
            loadDelayed = true;
        }else{
            loadAds();
        }
    }

    /**
     * Sets showImmediately so the first successful load is swapped in without waiting for the
     * timer. Only the first call places primary on screen and makes secondary the outgoing child;
     * later calls keep the current roles.
     */
    private void loadAds(){
        AdLogger.debug(TAG,"loadAds");
        showImmediately = true;
        if (activeAdView == null) {
            //this is the first ad so add the first to the view
            addAdView(primaryAdView);
            activeAdView = primaryAdView;
            outgoingAdView = secondaryAdView;
        }
        scheduleLoadNow();
    }

    /**
     * The first child fades in on top. Later children are inserted at index 0, behind the current
     * one and fully opaque, so the current child's fade-out reveals them.
     */
    private void addAdView(BrireNoAdView adView) {
        if (activeAdView == null) {
            adView.setAlpha(0f);
            addView(adView);
            adView.animate().alpha(1f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    AdLogger.verbose(TAG, "BrireNoAdView added");
                }
            });
        } else {
            // A view can have only one parent, so a child still attached elsewhere is detached
            // before addView.
            if (adView.getParent() != null && adView.getParent() instanceof ViewGroup) {
                AdLogger.warn(TAG, "Adding banner that already has parent!");
                EventTracker2.getInstance().track("ANA-d Ad Swap Error", new Pair<>("extra", instanceId));
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adView.setAlpha(1f);
            addView(adView, 0);
            AdLogger.verbose(TAG, "BrireNoAdView added");
        }
    }

    /**
     * The order of steps matters. addAdView reads activeAdView to choose between fade-in and
     * insert-behind, and fadeOutOldView reads it to pick the outgoing child, so activeAdView is
     * reassigned last. The app listener only hears about swaps that replace a shown ad.
     */
    private void swapAdView(BrireNoAdView newAdView) {
        addAdView(newAdView);
        //if the current slot is empty, don't execute callbacks
        if (activeAdView != null) {
            fadeOutOldView();
            if (bannerAdListener != null) {
                bannerAdListener.onLoadFinished(true);
            }
        }
        activeAdView = newAdView;
    }

    /**
     * Acts only when exactly one child is attached. During a swap both children are present until
     * the fade-out removal, so refresh flags change only after it. The attached child gets refresh
     * enabled and the other gets it disabled.
     */
    private void syncVisibleAdView() {
        int childCount = getChildCount();
        if (childCount == 1) {
            View visibleAdView = getChildAt(0);
            if (visibleAdView == primaryAdView) {
                primaryAdView.setRefreshEnabled(true);
                secondaryAdView.setRefreshEnabled(false);
            } else if (getChildAt(0) == secondaryAdView) {
                primaryAdView.setRefreshEnabled(false);
                secondaryAdView.setRefreshEnabled(true);
            }
        }

    }
    @Override
    public void onChildViewAdded(View parent, View child) {
        syncVisibleAdView();
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        syncVisibleAdView();
    }

    /**
     * Pauses the current CoordinatedBrireNoAdView object, and calls pause on any BrireNoAdView
     * objects contained within.
     */
    public void pause(){
        AdLogger.debug(TAG,"pause");
        // Cancels the queued run and clears showImmediately, so a load finishing while paused does
        // not post a swap.
        if (handler != null) handler.removeCallbacks(loadRunnable);
        paused = true;
        EventTracker2.getInstance().track("ANA-d Paused", new Pair<>("extra", instanceId));
        if (primaryAdView != null){
            primaryAdView.pause();
        }
        if (secondaryAdView != null){
            secondaryAdView.pause();
        }
        showImmediately = false;
    }

    /**
     * Resumes the current CoordinatedBrireNoAdView object, and calls resume on any BrireNoAdView
     * objects contained within and optionally will load an ad if there was no previous call to
     * loadAd.
     *
     * @param refresh - If true the ad will refresh at the interval set by the configuration.
     *
     */
    public void resume(boolean refresh){
        AdLogger.debug(TAG,"resume");
        // The argument replaces the refresh mode chosen by the last loadAd call.
        startRefreshTimer = refresh;
        paused = false;
        EventTracker2.getInstance().track("ANA-d Resumed", new Pair<>("extra", instanceId));

        // Without children there is nothing to resume; a delayed load stays pending for
        // anaListener.
        if (!adsInitialized){
            return;

        }
        if (loadDelayed){
            AdLogger.verbose(TAG,"Delayed call to loadAd");
            loadAd(startRefreshTimer);
            EventTracker2.getInstance().track("ANA-d Initialized From Resume");
        }

        if (primaryAdView != null){
            primaryAdView.resume(false);
        }

        if (secondaryAdView != null){
            secondaryAdView.resume(false);
        }

        //if the refresh has already happened then force a new ad refresh since it would not have been run while paused
        if (startRefreshTimer){
            // Remaining wait, for example with 30 s refresh: a last load 12000 ms ago schedules a
            // run in 18000 ms, and one 45000 ms ago runs now. With no earlier run lastLoadTime is
            // 0, so the load runs now.
            long sinceLastLoad = SystemClock.elapsedRealtime() - lastLoadTime;
            if (sinceLastLoad > configuration.getRefreshSeconds() * 1000){
                scheduleLoadNow();
            } else {
                scheduleAdLoad(configuration.getRefreshSeconds() * 1000 - sinceLastLoad);
            }
        }

    }
    /**
     * Calls setCustomTargetingValue on the primary and secondary BrireNoAdView objects.
     */
    public void setCustomTargetingValue(String key, String value) {
        if (primaryAdView != null){
            primaryAdView.setCustomTargetingValue(key, value);
        }
        if (secondaryAdView != null){
            secondaryAdView.setCustomTargetingValue(key, value);
        }
    }

    /**
     * Calls setTestParams on the primary and secondary BrireNoAdView objects.
     */
    public void setTestParams(Context context, TestParams testParams) {
        if (primaryAdView != null){
            primaryAdView.setTestParams(context, testParams);
        }
        if (secondaryAdView != null){
            secondaryAdView.setTestParams(context, testParams);
        }
    }

    /**
     * Replaces any queued run with a single run after the given number of milliseconds on the main
     * looper.
     */
    private void scheduleAdLoad(long time) {
        AdLogger.debug(TAG, "scheduleAdLoad - time: " + time);
        handler.removeCallbacks(loadRunnable);
        handler.postDelayed(loadRunnable, time);
    }
}
