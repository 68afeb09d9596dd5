/*
 * Banner container view that defers ad loading until the ANA SDK and this unit's configuration are
 * ready, then hands loading, refresh, pause and resume to a BrireNoAdController. initialize()
 * stores the configuration and either builds the controller at once or starts ANA initialization
 * and waits for anaListener. A loadAd() call made before the controller exists is remembered and
 * replayed from that callback. The public methods other than setCustomTargeting check the calling
 * thread, and destroy, initialize, loadAd, pause, resume and setCustomTargeting return early once
 * the view is destroyed.
 */
package ai.brireno.medialabads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class BrireNoAdView extends FrameLayout {
    public interface BannerAdListener {
        void onLoadFinished(boolean loaded);
    }

    private BrireNoConfiguration configuration;
    private BrireNoAdController adController;
    /**
     * Set once by destroy() and never cleared; read through isDestroyed().
     */
    private boolean destroyed;
    /**
     * True only once createController() has built a controller; loadAd() uses it to choose between
     * starting the refresh timer and recording a pending load.
     */
    private boolean controllerCreated;

    /**
     * A loadAd() request made before the controller existed, with its forceRefresh flag; replayed
     * by anaListener and cleared by pause().
     */
    private boolean loadPending = false;
    private boolean pendingForceRefresh = false;
    private boolean initialized = false;

    /**
     * Runs when ANA finishes initializing: builds the controller, then replays any pending load.
     * If the configuration still isn't loaded, controllerCreated stays false and loadAd() simply
     * records the request as pending again.
     */
    private Ana.AnaListener anaListener = new Ana.AnaListener() {
        @Override
        public void onAdInitialized(Context context) {
            createController();

            if (loadPending) {
                loadAd(pendingForceRefresh);
            }
        }
    };

    public BrireNoAdView(Context context) {
        super(context);
    }

    public BrireNoAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrireNoAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Destroys the controller and drops this unit's ANA listener so no later initialization
     * callback reaches this view; a repeat call only logs.
     */
    public void destroy() {
        AdRequestHelper.checkThread();
        logEvent("destroy");

        if (isDestroyed()) {
            return;
        }

        if (adController != null) {
            adController.destroy();
        }

        if (configuration != null && configuration.getAdUnitName() != null) {
            Ana.getInstance().unregisterListener(configuration.getAdUnitName());
        }

        destroyed = true;
    }

    /**
     * Init the ad view. Must be done at some point before the ad is loaded.
     *
     * @param configuration Ad config details
     */
    public void initialize(BrireNoConfiguration configuration) {
        AdRequestHelper.checkThread();

        if (isDestroyed()) {
            return;
        }

        // A second call is ignored even with a different configuration, so the first one passed
        // stays in use.
        if (!initialized) {

            if (configuration == null) {
                throw new IllegalArgumentException("Configuration must not be null");
            }

            initialized = true;
            this.configuration = configuration;

            EventTracker2.getInstance().init(getContext());

            // When ANA is already up the controller is built synchronously; otherwise creation
            // waits for anaListener.
            if (Ana.getInstance().isInitialized()) {
                createController();
            } else {
                Ana.getInstance().initialize(getContext(), this.configuration);
                Ana.getInstance().registerListener(this.configuration.getAdUnitName(), anaListener);
            }
        } else {
            logEvent("Already initialized");
        }
    }

    public boolean isLoading() {
        AdRequestHelper.checkThread();

        // False before a controller exists, which covers the whole time ANA is still initializing.
        return adController != null ? adController.isAdLoading() : false;
    }

    /**
     * Loads an ad. Must be called after initialize.
     */
    public void loadAd(boolean forceRefresh) {
        AdRequestHelper.checkThread();
        logEvent("loadAd");

        if (isDestroyed()) {
            if (configuration != null && configuration.getBannerAdListener() != null) {
                configuration.getBannerAdListener().onLoadFinished(false);
            }
            return;
        }

        if (!initialized) {
            if (configuration != null && configuration.getBannerAdListener() != null) {
                configuration.getBannerAdListener().onLoadFinished(false);
            }
            Log.e("BrireNoAdView", (configuration != null ? configuration.getAdUnitName() : "")
                + " Must call initialize() before loadAd()");
            return;
        }

        // With a controller, loading is driven by its refresh timer, and forceRefresh is passed
        // through to it.
        if (controllerCreated) {
            adController.startRefreshTimer(forceRefresh);
        } else {
            loadPending = true;
            pendingForceRefresh = forceRefresh;
        }
    }

    public void pause() {
        AdRequestHelper.checkThread();
        logEvent("pause");

        if (isDestroyed()) {
            return;
        }

        if (adController != null) {
            adController.pause();
        }
        // Pausing cancels a load queued before the controller existed, so it isn't replayed when
        // ANA later reports ready.
        loadPending = false;
        pendingForceRefresh = false;
    }

    public void resume(boolean allowAutoRefresh) {
        AdRequestHelper.checkThread();
        logEvent("resume");

        if (isDestroyed()) {
            return;
        }

        if (adController != null) {
            adController.resume(allowAutoRefresh);
        }
    }

    /**
     * Add a key value targeting pair to the ad request. Pass null for value to remove.
     *
     * @param key key name
     * @param value key value, null to remove
     */
    public void setCustomTargetingValue(String key, String value) {
        // Requires initialize() to have run, since configuration is dereferenced without a null
        // check. An existing map on the configuration is edited in place; a null value removes the
        // key, e.g. ("k", null) deletes k.
        if (isDestroyed()) {
            return;
        }

        Map<String, String> customTargeting = configuration.getCustomTargeting();
        if (customTargeting == null) {
            customTargeting = new HashMap<>();
        }

        if (value != null) {
            customTargeting.put(key, value);
        } else {
            customTargeting.remove(key);
        }

        configuration.setCustomTargeting(customTargeting);
    }

    /**
     * For internal testing only, ignored by other apps.
     *
     * @param context context
     * @param params keys to set to override
     */
    public void setTestParams(Context context, JsonObject params) {
        AdRequestHelper.checkThread();
        logEvent("setTestParams");

        // Params are applied only when the app's package name starts with a fixed prefix; any
        // other app ignores them.
        if (context != null) {
            String packageName = context.getApplicationContext().getPackageName();
            if (packageName.startsWith("sh.whisper")) {
                TestParamsHelper.apply(params);
            }
        }
    }

    /**
     * Logs an error and tracks an event every time it is called on a destroyed view, including
     * repeat destroy() calls.
     */
    private boolean isDestroyed() {
        if (destroyed) {
            Log.e("BrireNoAdView", "Ad view has been destroyed");
            EventTracker2.getInstance().track("Ad View Destroyed");
        }

        return destroyed;
    }

    void setRefreshEnabled(boolean enable) {
        if (adController != null) {
            adController.setAutoRefresh(enable);
        }
    }

    /**
     * Refreshes server values into the configuration first; the controller is created only if
     * refreshFromAna() found this ad unit, otherwise the view stays without one and loads keep
     * waiting. Its callback forwards each load result to the configuration's banner listener, if
     * one is set.
     */
    private void createController() {
        if (Ana.getInstance().isInitialized()) {
            if (configuration != null) {
                configuration.refreshFromAna();
                if (configuration.isConfigLoaded()) {
                    adController = new BrireNoAdController(this, configuration,
                        new BrireNoAdController.AdControllerListener() {
                            @Override
                            public void onAdLoadFinished(boolean loaded, View adView) {
                                logEvent("onAdLoadFinished - adView: " + adView);
                                if (configuration.getBannerAdListener() != null) {
                                    configuration.getBannerAdListener().onLoadFinished(loaded);
                                }
                            }
                        });

                    controllerCreated = true;

                }
            }
        }
    }

    /**
     * Logs nothing until a configuration is set, so calls before initialize() are silent.
     */
    private void logEvent(String event) {
        if (configuration != null) {
            AdLogger.debug("BrireNoAdView", configuration.getAdUnitName() + " " + event);
        }
    }
}
