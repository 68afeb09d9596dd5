/*
 * Loads and shows a full-screen interstitial through MoPub, first asking ANA for a bid whose
 * targeting is appended to the MoPub keywords. Setup runs in stages: the constructor waits for
 * ANA, setUp() refreshes the configuration and creates the MoPub interstitial and SDK, and the
 * SDK's init callback replays a loadAd() made too early. Each load passes through requestAd(), the
 * ANA bid callback, loadMoPubAd() and a MoPub listener callback that calls finishLoad() to report
 * the bid and attempt and end the loading state. Showing is paced by server values: a cap on shown
 * ads, a minimum number of skipped opportunities and a show probability.
 */
package ai.brireno.medialabads;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.GooglePlayServicesAdapterConfiguration;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class BrireNoInterstitialAd {

    public interface InterstitialListener {
        void onInterstitialLoaded(BrireNoInterstitialAd interstitial);
        void onInterstitialFailed(BrireNoInterstitialAd interstitial, Throwable error);
        void onInterstitialShown(BrireNoInterstitialAd interstitial);
        void onInterstitialClicked(BrireNoInterstitialAd interstitial);
        void onInterstitialDismissed(BrireNoInterstitialAd interstitial);
    }

    private MoPubInterstitial moPubInterstitial;
    private BrireNoConfiguration configuration;
    private Activity activity;
    /**
     * Pacing values copied from the configuration in setUp(); all stay 0 until then, and with
     * maxInterstitials at 0 nothing is requested or shown.
     */
    private int minSkipCount;
    private double showProbability;
    private int maxInterstitials;
    /**
     * Ads shown by this instance; compared with maxInterstitials before both requesting and
     * showing.
     */
    private int shownCount;
    /**
     * Show opportunities since the last shown ad; incremented by shouldShowAd() and reset to 0 by
     * showAd().
     */
    private int skipCount;
    private boolean destroyed;
    private boolean sdkInitialized;
    /**
     * Set when loadAd() is called before the MoPub SDK reports initialized; the init callback then
     * issues the request. It is never cleared.
     */
    private boolean loadRequested;
    /**
     * True from requestAd() until finishLoad(); loaded holds the result of the last finished
     * attempt and is cleared when a new attempt starts.
     */
    private boolean loading;
    private boolean loaded;
    private InterstitialListener listener;
    private long requestStartTime;
    private MoPubKeywordHelper keywordHelper = new MoPubKeywordHelper();
    private Random random = new Random();
    /**
     * Bid for the current attempt; kept until finishLoad() has reported it, then cleared.
     */
    private AnaBid anaBid;
    private Gson gson;
    /**
     * Base keywords of the current attempt, without bid targeting; put back on the MoPub
     * interstitial after each load result.
     */
    private String keywords;

    public BrireNoInterstitialAd(Activity activity, BrireNoConfiguration configuration) {
        // Serializer for the bid in tracking extras; fields annotated AnaBid.JsonExclude are left
        // out.
        gson = new GsonBuilder()
            .addSerializationExclusionStrategy(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                    return fieldAttributes.getAnnotation(AnaBid.JsonExclude.class) != null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> aClass) {
                    return false;
                }
            })
            .create();

        AdRequestHelper.checkThread();

        if (configuration == null) {
            throw new IllegalArgumentException("Configuration must not be null");
        }
        if (activity == null) {
            throw new IllegalArgumentException("Context must not be null");
        }
        if (configuration.getInterstitialListener() == null) {
            throw new IllegalArgumentException("There is no Interstitial Ad Listener on the configuration");
        }

        this.configuration = configuration;
        this.listener = configuration.getInterstitialListener();
        this.activity = activity;

        // If ANA is not ready yet, setUp() runs later from the registered listener.
        if (Ana.getInstance().isInitialized()) {
            setUp();
        } else {
            Ana.AnaListener anaListener = new Ana.AnaListener() {
                @Override
                public void onAdInitialized(Context context) {
                    setUp();
                }
            };

            Ana.getInstance().registerListener(this.configuration.getAdUnitName(), anaListener);
            Ana.getInstance().initialize(activity, this.configuration);
        }
    }

    public void destroy() {
        AdRequestHelper.checkThread();

        if (moPubInterstitial != null) {
            moPubInterstitial.destroy();
        }

        if (configuration != null && configuration.getAdUnitName() != null) {
            Ana.getInstance().unregisterListener(configuration.getAdUnitName());
        }

        destroyed = true;
    }

    /**
     * True only when the SDK is initialized, the last attempt finished successfully, no new
     * attempt is running and MoPub itself reports ready.
     */
    public boolean isReady() {
        AdRequestHelper.checkThread();

        if (destroyed) {
            throw new IllegalStateException("Ad instance destroyed, don't call destroy() before isReady()");
        }

        if (sdkInitialized && !loading && loaded) {
            return moPubInterstitial.isReady();
        } else {
            return false;
        }
    }

    public void loadAd() {
        AdRequestHelper.checkThread();

        if (destroyed) {
            throw new IllegalStateException("Ad instance destroyed, don't call destroy() before load()");
        }

        // Before the SDK is up the request is only flagged; initSdk's callback sends it.
        if (sdkInitialized) {
            requestAd();
        } else {
            loadRequested = true;
        }
    }

    public void showAd() {
        AdRequestHelper.checkThread();

        if (destroyed) {
            throw new IllegalStateException("Ad instance destroyed, don't call destroy() before show()");
        }

        // When not ready, nothing is shown and the counters stay as they are, so skipCount keeps
        // growing.
        if (!isReady()) {
            Log.e("BrireNoInterstitial", "There are no ads ready");
        } else {
            moPubInterstitial.show();
            skipCount = 0;
            ++shownCount;
        }
    }

    /**
     * Each call counts as one opportunity in shouldShowAd(), whether or not an ad is then shown.
     */
    public void showAdConditionally() {
        if (shouldShowAd()) {
            showAd();
        }
    }

    /**
     * Starts one load attempt: skipped while another is in flight or once the cap is reached;
     * otherwise it rebuilds base keywords from cohort id and targeting, marks loading and asks ANA
     * for a bid with the device's limit-ad-tracking setting and last location.
     */
    private void requestAd() {
        if (loading) {
            Log.v("BrireNoInterstitial", "An ad is already loading");
            logEvent("Ad Attempt Pending");
            return;
        }

        if (shownCount >= maxInterstitials) {
            Log.v("BrireNoInterstitial", "Already displayed max interstitials");
            // No limit event when the cap is 0, as it is before setUp() copies server values.
            if (maxInterstitials > 0) {
                logEvent("Interstitial Limit Reached");
            }
            return;
        }

        keywords = keywordHelper.buildBaseKeywords(configuration.getCohortId(), configuration.getCustomTargeting());
        moPubInterstitial.setKeywords(keywords);

        logEvent("Ad Attempt Made");

        // Start time for the duration reported by finishLoad().
        requestStartTime = SystemClock.uptimeMillis();

        AdLogger.debug("BrireNoInterstitial", "Getting bid");

        loading = true;
        loaded = false;
        boolean limitAdTracking = AdRequestHelper.isLimitAdTracking(activity);
        Location lastLocation = AdRequestHelper.getLastLocation(activity);

        Ana.getInstance().requestBid(activity, configuration.getCohortId(), limitAdTracking,
            lastLocation, new AnaBidResolver.AnaBidCallback() {
                @Override
                public void onBidReceived(AnaBid bid) {
                    // A bid arriving after destroy() is dropped without loading.
                    if (destroyed) {
                        Log.e("BrireNoInterstitial", "Ad instance destroyed, won't load new ad");
                    } else {
                        anaBid = bid;
                        loadMoPubAd();
                    }
                }

                @Override
                public void onBidFailed() {
                    // The same code, 417, goes both to the tracked attempt and to the listener.
                    finishLoad(false, String.valueOf(417));

                    if (listener != null) {
                        listener.onInterstitialFailed(BrireNoInterstitialAd.this,
                            new Throwable(String.valueOf(417)));
                    }
                }
            });
    }

    private void loadMoPubAd() {
        if (anaBid != null) {
            AdLogger.info("BrireNoInterstitial", "Loading ad with bid: " + anaBid.getId());
            // Bid targeting goes into a new string; keywords keeps the base set so it can be
            // restored after the result.
            String newKeywords = keywordHelper.appendAnaTargeting(keywords, anaBid);
            moPubInterstitial.setKeywords(newKeywords);
        } else {
            AdLogger.info("BrireNoInterstitial", "Loading ad without bid");
        }

        moPubInterstitial.load();
    }

    /**
     * Counts an opportunity and shows only when under the cap, showProbability is positive, at
     * least minSkipCount opportunities have passed and a random draw falls below the probability.
     * E.g. minSkipCount 3 and probability 0.5: the first two calls after creation or a show never
     * show, and each later call has a 50% chance.
     */
    private boolean shouldShowAd() {
        boolean show = false;

        if (shownCount < maxInterstitials) {
            ++skipCount;

            AdLogger.debug("BrireNoInterstitial", "shouldShowAd - shown: " + shownCount +
                " skipCount: " + skipCount);

            if (configuration != null && showProbability > 0) {
                if (skipCount >= minSkipCount && random.nextDouble() < showProbability) {
                    show = true;
                }
            }
        }

        AdLogger.debug("BrireNoInterstitial", "shouldShowAd - " + show);

        return show;
    }

    private MoPubInterstitial.InterstitialAdListener adListener = new MoPubInterstitial.InterstitialAdListener() {
        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            AdLogger.info("BrireNoInterstitial", "Interstitial loaded");
            // finishLoad() runs before the app listener, so isReady() already sees the load as
            // finished inside onInterstitialLoaded.
            finishLoad(true, "");

            if (listener != null) {
                listener.onInterstitialLoaded(BrireNoInterstitialAd.this);
            }

            // Drops the bid targeting added by loadMoPubAd(), leaving the base keywords for the
            // next load.
            interstitial.setKeywords(keywords);
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            AdLogger.warn("BrireNoInterstitial", "Interstitial load failed");
            // The MoPub error name becomes the tracked extra; the listener gets the code's string
            // form.
            finishLoad(false, errorCode.name());

            if (listener != null) {
                listener.onInterstitialFailed(BrireNoInterstitialAd.this, new Throwable(errorCode.toString()));
            }

            interstitial.setKeywords(keywords);
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            if (listener != null) {
                listener.onInterstitialShown(BrireNoInterstitialAd.this);
            }

            logEvent("Interstitial Displayed");
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
            if (listener != null) {
                listener.onInterstitialClicked(BrireNoInterstitialAd.this);
            }

            logEvent("Interstitial Clicked");
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            if (listener != null) {
                listener.onInterstitialDismissed(BrireNoInterstitialAd.this);
            }
        }
    };

    /**
     * Proceeds only when the configuration loads for this unit; otherwise moPubInterstitial stays
     * null, the SDK is not initialized, and loadAd() only sets loadRequested.
     */
    private void setUp() {
        if (Ana.getInstance().isInitialized()) {
            if (configuration != null) {
                configuration.refreshFromAna();

                if (configuration.isConfigLoaded()) {
                    initSdk(activity);
                    // The cohort id serves as the MoPub ad unit id here and in initSdk().
                    moPubInterstitial = new MoPubInterstitial(activity, configuration.getCohortId());
                    moPubInterstitial.setInterstitialAdListener(adListener);
                    String userKeywords = keywordHelper.buildUserDataKeywords(UserData.getUserData());
                    moPubInterstitial.setUserDataKeywords(userKeywords);
                    moPubInterstitial.setKeywords(keywordHelper.buildBaseKeywords(configuration.getCohortId(), configuration.getCustomTargeting()));

                    AdLogger.debug("BrireNoInterstitial", "Initialized: " + configuration.getCohortId());

                    minSkipCount = configuration.getMinSkipCount();
                    showProbability = configuration.getShowProbability();
                    maxInterstitials = configuration.getMaxInterstitials();
                }
            }
        }
    }

    /**
     * Initializes MoPub with the Google Play Services adapter and an empty partner map; completion
     * marks the SDK ready and sends a load requested earlier.
     */
    private void initSdk(Context context) {
        HashMap<String, String> partnerMap = new HashMap<>();

        MoPub.initializeSdk(context, new SdkConfiguration.Builder(configuration.getCohortId())
            .withMediatedNetworkConfiguration(GooglePlayServicesAdapterConfiguration.class.getName(), partnerMap)
            .build(), new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    sdkInitialized = true;
                    if (loadRequested) {
                        requestAd();
                    }
                }
            });
    }

    /**
     * Reports the bid id, or null, to ANA and the attempt to tracking before clearing anaBid,
     * since reportAttempt() reads the bid; then ends the loading state.
     */
    private void finishLoad(boolean loaded, String extra) {
        Ana.getInstance().reportBid(configuration.getCohortId(), anaBid == null ? null : anaBid.getId());
        reportAttempt(loaded, SystemClock.uptimeMillis() - requestStartTime, extra);
        anaBid = null;
        loading = false;
        this.loaded = loaded;
    }

    /**
     * Tracks Ad Attempt Succeeded or Failed with cohort, duration in ms and object type, plus a
     * JSON of custom targeting and the serialized bid. Failures add an extra, "Error" when none
     * was given, and a failure after a bid also sends a separate ANA No Ad Loaded After Bid event.
     */
    private void reportAttempt(boolean loaded, long duration, String extra) {
        ArrayList<Pair<String, Object>> params = new ArrayList<>();

        if (!loaded) {
            params.add(new Pair<String, Object>("extra", extra.isEmpty() ? "Error" : extra));
        }

        params.add(new Pair<String, Object>("cohort", configuration.getCohortId()));
        params.add(new Pair<String, Object>("duration", String.valueOf(duration)));
        params.add(new Pair<String, Object>("object_type", BrireNoConfiguration.AdServer.MOPUB));

        JsonObject extras = new JsonObject();
        Map<String, String> customTargeting = configuration.getCustomTargeting();
        if (customTargeting != null) {
            for (String key: customTargeting.keySet()) {
                extras.addProperty(key, customTargeting.get(key));
            }
        }

        if (anaBid != null) {
            extras.add("ana_bid", gson.toJsonTree(anaBid));

            if (!loaded) {
                EventTracker2.getInstance().track("ANA No Ad Loaded After Bid",
                    new Pair<String, Object>("cohort", configuration.getCohortId()),
                    new Pair<String, Object>("object_type", configuration.getAdServer()),
                    new Pair<String, Object>("object_id", anaBid.getId()),
                    new Pair<String, Object>("placement_id", anaBid.getPlacementId()),
                    new Pair<String, Object>("domain", anaBid.getDomain()),
                    new Pair<String, Object>("extra", extra),
                    new Pair<String, Object>("duration", String.valueOf(duration)),
                    new Pair<String, Object>("extra_json", extras.toString()));
            }
        }
        params.add(new Pair<String, Object>("extra_json", extras));

        String eventName = loaded ? "Ad Attempt Succeeded" : "Ad Attempt Failed";
        EventTracker2.getInstance().track(eventName, params.toArray(new Pair[params.size()]));
    }

    /**
     * Tracks the named event tagged with the cohort id and MOPUB as object type.
     */
    private void logEvent(String event) {
        ArrayList<Pair<String, Object>> params = new ArrayList<>();
        params.add(new Pair<String, Object>("cohort", configuration.getCohortId()));
        params.add(new Pair<String, Object>("object_type", BrireNoConfiguration.AdServer.MOPUB));

        EventTracker2.getInstance().track(event,
            new Pair<String, Object>("cohort", configuration.getCohortId()),
            new Pair<String, Object>("object_type", BrireNoConfiguration.AdServer.MOPUB));
    }
}
