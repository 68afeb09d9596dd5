/*
 * Drives one ad slot through a chained, asynchronous load. loadAd marks a request as in progress
 * and asks Ana for a bid. The bid callback may then ask Amazon APS for a second bid, and
 * callAdServer passes both bids to the loader picked for the configured ad server. The loader
 * reports back through adLoaderListener, whose callbacks swap the shown view, notify the
 * AdControllerListener and call completeAdRequest. completeAdRequest clears the per-request state
 * and schedules the next refresh on the main-thread handler; tracker trigger events can also start
 * a refresh. The destroyed flag, checked in the bid callbacks, stops a late response from reaching
 * the ad server after destroy.
 */
package ai.brireno.medialabads;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches and shows ads on the app
 */

class BrireNoAdController implements EventTracker2.TriggerListener {

    private static final String TAG = "BrireNoAdController";

    /**
     * The primary view into which the ad will be added
     */
    private ViewGroup adContainer;
    /**
     * Taken from the container and used for the connectivity check, the location lookup and the
     * loaders.
     */
    private Context context;

    /**
     * The specific view containing the ad, that will be removed when the ad is changed
     */
    private View adView;
    /**
     * Picked once in the constructor from adServer: DfpAdLoader, MoPubAdLoader, or
     * BrireNoAdLoaderNoMediation for any other value.
     */
    private BrireNoAdLoader adLoader;
    private String adUnitId;
    private BrireNoConfiguration.AdServer adServer;
    /**
     * refreshIntervalSeconds comes from getRefreshSeconds, and a value of zero or less turns off
     * timed refresh in scheduleAdRefresh. minRefreshIntervalMs comes from getLastUpdated and is
     * the gap after requestStartTime during which trigger events are ignored.
     */
    private long refreshIntervalSeconds, minRefreshIntervalMs;
    /**
     * Bound to the main looper, so every posted refreshRunnable, and therefore every
     * refresh-driven loadAd, runs on the main thread.
     */
    private Handler handler;
    private AdControllerListener listener;

    /**
     * adLoadInProgress is set in loadAd and cleared only at the end of completeAdRequest.
     * destroyed is never reset, so late bid callbacks are dropped after destroy.
     */
    private boolean adLoadInProgress, refreshEnabled, destroyed;
    private BrireNoConfiguration configuration;
    /**
     * Bid for the current request. It is reset at the start of loadAd and at the end of
     * completeAdRequest, and stays null if Ana returns no bid.
     */
    private AnaBid anaBid;
    /**
     * Set only when the APS request succeeds; otherwise it stays null for the whole request.
     */
    private DTBAdResponse apsResponse;
    /**
     * Uptime at the start of loadAd, used for request durations and for the trigger throttle in
     * shouldRefreshOnTrigger.
     */
    private long requestStartTime;
    /**
     * apsSlotId and apsSize are set only in the constructor, and only when the AMAZON partner
     * config has an "id". While apsSlotId is empty, the APS step is skipped.
     */
    private String apsSlotId;
    private DTBAdSize apsSize;
    /**
     * Categories from the configuration. onTriggerEvent refreshes only for names in this set.
     */
    private HashSet<String> refreshTriggers = new HashSet<>();
    /**
     * location and connected are read once per request in loadAd and reused by the Ana and ad
     * server calls.
     */
    private Location location;
    private boolean connected;

    /**
     * When false, a loaded ANA ad is kept in anaAdController without being shown until
     * setAutoRefresh(true) is called.
     */
    private boolean autoRefresh = true;
    /**
     * Last ANA controller reported by the loader. completeAdRequest does not clear it, so it can
     * outlive its request.
     */
    private AnaAdController anaAdController;

    /**
     * Turns anaBid into the ana_bid tracking payload and leaves out fields annotated with
     * AnaBid.JsonExclude.
     */
    private Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(AnaBid.JsonExclude.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    /**
     * config and listener must be non-null, and config must carry an ad server and a cohort id;
     * otherwise an IllegalArgumentException is thrown before any state is set.
     */
    BrireNoAdController(ViewGroup container, BrireNoConfiguration config, AdControllerListener listener) {
        if (config == null || listener == null) {
            throw new IllegalArgumentException("All arguments must be non-null");
        }
        if (config.getAdServer() == null || config.getCohortId() == null) {
            throw new IllegalArgumentException("Configuration is not completed");
        }
        context = container.getContext();
        adContainer = container;
        configuration = config;
        adServer = config.getAdServer();
        adUnitId = config.getCohortId();
        refreshIntervalSeconds = config.getRefreshSeconds();
        minRefreshIntervalMs = config.getLastUpdated();
        // Reads configuration, so it has to come after the configuration field is assigned above.
        registerRefreshTriggers();
        this.listener = listener;
        handler = new Handler(Looper.getMainLooper());
        // Registers for trigger events. destroy removes the registration, so the tracker stops
        // calling a destroyed controller.
        EventTracker2.getInstance().addTriggerListener(this);
        switch (config.getAdServer()) {
            case DFP:
                adLoader = new DfpAdLoader(context, config);
                break;

            case MOPUB:
                adLoader = new MoPubAdLoader(context, config);
                break;

            default:
                adLoader = new BrireNoAdLoaderNoMediation(context, config);
                break;
        }

        // Only AMAZON entries are used. From them the APS size is built from the configured ad
        // size's width and height in dp, plus the slot id.
        Map<BrireNoConfiguration.SdkPartner, JsonObject> partners = configuration.getPartnerConfigs();

        if (partners != null) {
            for (BrireNoConfiguration.SdkPartner partner : partners.keySet()) {
                switch (partner) {
                    case AMAZON:
                        JsonObject aps = partners.get(partner);
                        if (aps != null && aps.get("id") != null) {
                            apsSlotId = aps.get("id").getAsString();
                            apsSize = new DTBAdSize(configuration.getAdSize().getWidthDp(), configuration.getAdSize().getHeightDp(), apsSlotId);
                            AdLogger.debug(TAG, "Aps Slot ID: " + apsSlotId);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Adds each configured category to refreshTriggers and registers it with the tracker. With
     * null categories, trigger refresh never fires.
     */
    private void registerRefreshTriggers() {
        if (configuration.getCategories() != null) {
            for (String category : configuration.getCategories()) {
                refreshTriggers.add(category);
                EventTracker2.getInstance().registerTrigger(category);
            }
        }
    }

    private void addViewToContainer(View adView) {
        // Index 0 puts the new ad first in the container's child order, ahead of the old ad, which
        // stays in the container until removeOldAd takes it out.
        adContainer.addView(adView, 0);
    }

    /**
     * Shows the loaded ANA ad if it hasn't been shown yet
     */
    private void showPendingAd() {
        // The isShown check keeps repeated calls from the load callbacks and setAutoRefresh from
        // showing the same ad twice.
        if (anaAdController != null && !anaAdController.isShown()) {
            anaAdController.show();
        }
    }

    /**
     * First step loading routine
     */
    private void loadAd() {
        AdLogger.debug(TAG, adUnitId + " loadAd inner");
        // A second call while a request is pending starts nothing new. It tracks "Ad Attempt
        // Pending" and reports failure to the listener at once, and the running request carries
        // on.
        if (adLoadInProgress) {
            AdLogger.warn(TAG, adUnitId + " Ad load already in progress");
            EventTracker2.getInstance().trackEvent("Ad Attempt Pending", new Pair<>("cohort", configuration.getCohortId()), new Pair<Object, Object>("object_type", adServer));
            if (listener != null) listener.onAdLoadFinished(false, null);
            return;
        }
        // The flag is cleared only by completeAdRequest, so a request that never calls back blocks
        // every later load.
        adLoadInProgress = true;
        requestStartTime = SystemClock.uptimeMillis();
        // Both bids are cleared so that values left over from an earlier request never reach
        // callAdServer.
        anaBid = null;
        apsResponse = null;
        connected = ThreadChecker.isConnected(context);
        location = ThreadChecker.getLocation(context);

        requestAnaBid();

        EventTracker2.getInstance().trackEvent("Ad Attempt Made", new Pair<>("cohort", adUnitId));
    }

    /**
     * Second step loading routine. The response is sent back to {@link #callAdServer()}
     */
    private void requestAnaBid() {
        Ana.getInstance().requestBid(context, adUnitId, connected, location, new AnaBidRequest.AnaBidCallback() {
            @Override
            public void onBidReceived(AnaBid bid) {
                // After destroy a late bid is only tracked, and no ad server call is made.
                if (!destroyed) {
                    anaBid = bid;
                    // APS is asked only when a slot id is configured and the Ana bid is missing or
                    // not a direct deal. A direct-deal bid goes straight to the ad server.
                    if (!TextUtils.isEmpty(apsSlotId)
                            && (anaBid == null || !anaBid.isDirectDeal())) {
                        requestApsBid();
                    } else {
                        callAdServer();
                    }
                } else {
                    EventTracker2.getInstance().trackEvent("ANA Bid Late", new Pair<>("cohort", adUnitId));
                }
            }

            @Override
            public void onBidFailed() {
                // 417 is passed on as the result code for a failed bid. completeAdRequest runs
                // first, so adLoadInProgress is already false when the listener hears of the
                // failure.
                completeAdRequest(false, null, 417);
                if (listener != null) {
                    listener.onAdLoadFinished(false, null);
                }
            }
        });
    }

    /**
     * Third step loading routine. The response is sent back to {@link #callAdServer()}
     */
    private void requestApsBid() {
        // Each skip path still calls callAdServer, so the request goes on with the Ana bid alone
        // instead of stalling.
        if (TextUtils.isEmpty(apsSlotId)) {
            AdLogger.error(TAG, "getApsBidAndRequestAd - skipped. mApsSlotId = null");
            callAdServer();
            return;
        }
        if (!AdRegistration.isInitialized()) {
            AdLogger.error(TAG, "getApsBidAndRequestAd - skipped. APS not initialized");
            EventTracker2.getInstance().trackEvent("APS Not Initialized", new Pair<>("cohort", adUnitId));
            callAdServer();
            return;
        }
        DTBAdRequest loader = new DTBAdRequest();
        loader.setSizes(apsSize);

        // Local start time, separate from requestStartTime, so the tracked duration covers only
        // the APS call.
        final long requestStart = SystemClock.uptimeMillis();
        loader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                AdLogger.error(TAG, "getApsBidAndRequestAd - error: " + adError.getCode() + " - " + adError.getMessage());
                long duration = SystemClock.uptimeMillis() - requestStart;
                EventTracker2.getInstance().trackEvent("APS Request Failed", new Pair<>("cohort", adUnitId),
                        new Pair<Object, Object>("extra", adError.getCode()),
                        new Pair<Object, Object>("object_type", adError.getMessage()),
                        new Pair<Object, Object>("duration", duration));
                // On failure apsResponse stays null, so the ad server gets only the Ana bid. After
                // destroy, nothing more happens.
                if (!destroyed) callAdServer();
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                AdLogger.debug(TAG, "getApsBidAndRequestAd - success: " + dtbAdResponse.getMoPubKeywords());
                long duration = SystemClock.uptimeMillis() - requestStart;
                String apsBidPricePoint = dtbAdResponse.getPricePoints(apsSize);
                // For a price point such as "x1p50", this gives 50. If nothing follows the last
                // 'p', or the text after it isn't a number, it gives null.
                Integer apsBidValue = extractApsBidValue(apsBidPricePoint);
                AdLogger.debug(TAG, "apsBidPricePoint = " + apsBidPricePoint + " apsBidValue = " + apsBidValue);

                JSONObject extraJson = new JSONObject();
                try {
                    extraJson.put("keywords", dtbAdResponse.getMoPubKeywords());
                } catch (JSONException e) {
                    Log.e(TAG, "getApsBidAndRequestAd ex: " + e);
                }
                // The raw price point and its parsed value are sent under the keys feed_id and
                // cookie_creation_ts.
                EventTracker2.getInstance().trackEvent("APS Bid Nomination", new Pair<>("cohort", adUnitId),
                        new Pair<Object, Object>("duration", duration),
                        new Pair<Object, Object>("feed_id", apsBidPricePoint),
                        new Pair<Object, Object>("cookie_creation_ts", apsBidValue),
                        new Pair<Object, Object>("extra_json", extraJson.toString()));
                // The nomination event above is tracked even after destroy. Only storing the
                // response and calling the ad server are skipped.
                if (!destroyed) {
                    apsResponse = dtbAdResponse;
                    callAdServer();
                } else {
                    EventTracker2.getInstance().trackEvent("APS Bid Late", new Pair<>("cohort", adUnitId));
                }
            }
        });
    }

    /**
     * Final loading step. The response is sent back to {@link #adLoaderListener}
     */
    private void callAdServer() {
        AdLogger.debug(TAG, "callAdServer");
        // Passes the current bids, either of which may be null, and the location read in loadAd.
        // The outcome comes back through adLoaderListener.
        adLoader.loadAd(anaBid, apsResponse, location, adLoaderListener);
    }

    /**
     * Receives callbacks from the {@link #adLoader}
     */
    private BrireNoAdLoader.AdLoaderListener adLoaderListener = new BrireNoAdLoader.AdLoaderListener() {

        @Override
        public void onAnaAdLoaded(AnaAdController anaAdController) {
            AdLogger.debug(TAG, adUnitId + " onAnaAdLoaded");

            // The view is swapped only when it differs from the one already shown. Otherwise the
            // listener gets success with a null view, meaning the view didn't change. A null
            // controller also takes this path.
            if (anaAdController != null && !anaAdController.getView().equals(adView)) {
                setAdView(anaAdController.getView());
                if (configuration.getFriendlyObstructions() != null) {
                    anaAdController.setFriendlyObstructions(configuration.getFriendlyObstructions());
                }
                if (listener != null) {
                    listener.onAdLoadFinished(true, adView);
                }
            } else if (listener != null) {
                listener.onAdLoadFinished(true, null);
            }

            // Runs before the controller is stored. completeAdRequest clears the bids but leaves
            // anaAdController alone.
            completeAdRequest(true, null, 0);
            BrireNoAdController.this.anaAdController = anaAdController;

            if (autoRefresh) showPendingAd();
        }

        @Override
        public void onMediatedAnaAdShown(AnaAdController anaAdController) {
            // A mediated ANA ad is stored the same way and shown at once when autoRefresh is on.
            BrireNoAdController.this.anaAdController = anaAdController;
            if (autoRefresh) showPendingAd();
        }

        @Override
        public void onMediationAdLoaded(View adView, JSONObject extraJson, AnaAdController anaAdController) {
            AdLogger.debug(TAG, adUnitId + " onMediationAdLoaded");

            if (anaAdController != null) {
                anaAdController.setFriendlyObstructions(configuration.getFriendlyObstructions());
            }

            // Same swap rule as onAnaAdLoaded: a null or unchanged view reports success with a
            // null view.
            if (adView != null && !adView.equals(BrireNoAdController.this.adView)) {
                setAdView(adView);
                if (listener != null) {
                    listener.onAdLoadFinished(true, adView);
                }
            } else if (listener != null) {
                listener.onAdLoadFinished(true, null);
            }

            // A non-null extraJson makes reportAttemptResult label the attempt with the ad server
            // instead of "ANA".
            completeAdRequest(true, extraJson, 0);
        }

        @Override
        public void onAdFailedToLoad(int errorCode, JSONObject extraJson) {
            AdLogger.debug(TAG, adUnitId + " onAdFailedToLoad");
            // Clears the in-progress state before the listener is told, so the listener can start
            // a new load straight away.
            completeAdRequest(false, extraJson, errorCode);
            if (listener != null) listener.onAdLoadFinished(false, null);
        }
    };

    /**
     * A single shared instance, so removeCallbacks can cancel any queued refresh before a new one
     * is posted.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            loadAd();
        }
    };

    /**
     * Resumes the current ad view
     */
    private void resumeAdView() {
        // ANA views resume through their controller. DFP views resume as PublisherAdView, MoPub
        // views only log, and other ad servers do nothing.
        if (adView != null) {
            if (adView instanceof AnaAdView) {
                AnaAdController anaAdController = ((AnaAdView) adView).getAdController();
                if (anaAdController != null) anaAdController.resume();
                return;
            }
            switch (adServer) {
                case DFP:
                    if (adView instanceof PublisherAdView) {
                        AdLogger.debug(TAG, adUnitId + " Resuming PublisherAdView");
                        ((PublisherAdView) adView).resume();
                    } else {
                        Log.d(TAG, adUnitId + " resumeAd - found unexpected ad type");
                    }
                    break;
                case MOPUB:
                    AdLogger.debug(TAG, adUnitId + " Resuming MoPubView");
                    break;
            }
        }
    }

    /**
     * Pauses the current ad view
     */
    private void pauseAdView() {
        // Mirrors resumeAdView: ANA views pause through their controller, DFP PublisherAdView is
        // paused, and MoPub only logs.
        if (adView != null) {
            if (adView instanceof AnaAdView) {
                AnaAdController anaAdController = ((AnaAdView) adView).getAdController();
                if (anaAdController != null) anaAdController.pause();
                return;
            }
            switch (adServer) {
                case DFP:
                    if (adView instanceof PublisherAdView) {
                        AdLogger.debug(TAG, adUnitId + " Pausing PublisherAdView");
                        ((PublisherAdView) adView).pause();
                    } else {
                        Log.d(TAG, adUnitId + " pauseAd - found unexpected ad type");
                    }
                    break;
                case MOPUB:
                    AdLogger.debug(TAG, adUnitId + " Pausing MoPubView");
                    break;
            }
        }
    }

    /**
     * Releases the current view according to its type and clears adView. It does not take the view
     * out of the container.
     */
    private void destroyAdView() {
        if (adView != null) {
            if (adView instanceof AnaAdView) {
                AnaAdController anaAdController = ((AnaAdView) adView).getAdController();
                if (anaAdController != null) anaAdController.destroy();
            } else {
                switch (adServer) {
                    case DFP:
                        if (adView instanceof PublisherAdView) {
                            AdLogger.debug(TAG, adUnitId + " Destroying PublisherAdView");
                            ((PublisherAdView) adView).destroy();
                        } else {
                            Log.d(TAG, adUnitId + " destroyAd - found unexpected ad type");
                        }
                        break;
                    case MOPUB:
                        if (adView instanceof MoPubView) {
                            AdLogger.debug(TAG, adUnitId + " Destroying MoPubView");
                            ((MoPubView) adView).destroy();
                        }
                        break;
                }
            }
            adView = null;
        }
    }

    /**
     * Removes the old ad from the container and releases it
     */
    private void removeOldAd() {
        AdLogger.debug(TAG, adUnitId + " removeOldAd");
        // Acts only when the current view is attached to a parent. An unattached one is simply
        // replaced by setAdView.
        if (adView != null && adView.getParent() != null) {
            final View oldAdView = adView;
            if (adContainer != null) adContainer.removeView(oldAdView);
            if (oldAdView instanceof AnaAdView) {
                AnaAdController anaAdController = ((AnaAdView) oldAdView).getAdController();
                if (anaAdController != null) anaAdController.destroy();
            } else {
                // Old DFP views are paused, not destroyed. Other mediated views are only removed.
                switch (adServer) {
                    case DFP:
                        if (oldAdView instanceof PublisherAdView)
                            ((PublisherAdView) oldAdView).pause();
                        break;
                }
            }
            adView = null;
        }
    }

    /**
     * After this, completeAdRequest won't reschedule until resume or startRefreshTimer sets
     * refreshEnabled again.
     */
    private void cancelRefresh() {
        refreshEnabled = false;
        handler.removeCallbacks(refreshRunnable);
    }

    /**
     * Destroys the ad and stops any further refreshes
     */
    void destroy() {
        // Set first, so any bid callback that arrives during or after teardown drops its work.
        destroyed = true;
        AdLogger.debug(TAG, adUnitId + " destroy");
        EventTracker2.getInstance().removeTriggerListener(this);
        cancelRefresh();
        destroyAdView();
        if (adUnitId != null) {
            Ana.getInstance().clearBids(adUnitId);
        }
        adLoader.destroy();
        // Cleared last. Every listener call in this class checks for null, so late callbacks
        // become no-ops.
        listener = null;
    }

    /**
     * Resumes the ad
     */
    void resume(boolean refresh) {
        AdLogger.debug(TAG, adUnitId + " resume");
        resumeAdView();
        // scheduleAdRefresh(0) waits a full interval. With 30 seconds, the next load is in 30000
        // ms.
        refreshEnabled = refresh;
        if (refresh) scheduleAdRefresh(0);
    }

    /**
     * Pauses the ad
     */
    void pause() {
        AdLogger.debug(TAG, adUnitId + " pause");
        cancelRefresh();
        pauseAdView();
    }

    /**
     * Swaps out the ad view, handling removal of the previous ad if it exists
     */
    private void setAdView(View adView) {
        // The order matters. The new view is added first, removeOldAd then removes and releases
        // the previous view while this.adView still points to it, and only then is the field
        // reassigned and the new view resumed.
        addViewToContainer(adView);
        removeOldAd();
        this.adView = adView;
        resumeAdView();
    }

    /**
     * Substring the characters after the final 'p' of the price point
     * @return the integer value
     */
    private Integer extractApsBidValue(String priceString){
        Integer apsBidValue = null;
        if (priceString != null) {
            int indexOfP = priceString.lastIndexOf("p");
            // Needs at least one character after the last 'p'. For "x1p50": index 2, length 5, 2
            // < 4, so it parses "50" into 50. For "p5", 0 < 1, so it parses 5; "x1p" gives null.
            // Non-numeric text is logged and gives null.
            if ((indexOfP >= 0) && (indexOfP < priceString.length() - 1)) {
                String apsBidValueString = priceString.substring(indexOfP + 1);
                try{
                    apsBidValue = Integer.parseInt(apsBidValueString);
                } catch (NumberFormatException e){
                    Log.e(TAG, "extractApsBidValue ex: " + e);
                }
            }
        }
        return apsBidValue;
    }

    /**
     * Ads set to autoRefresh will immediately display if they are loaded in the background.
     * If autoRefresh is turned off, the loaded ad is held until autoRefresh is turned on
     */
    void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
        if (autoRefresh) showPendingAd();
    }

    @Override
    public void onTriggerEvent(String trigger) {
        // Removing the queued refresh before posting makes the trigger refresh replace the timed
        // one. loadAd's in-progress guard still applies.
        if (shouldRefreshOnTrigger(trigger)) {
            handler.removeCallbacks(refreshRunnable);
            handler.post(refreshRunnable);
            AdLogger.debug(TAG, "Refreshing from trigger event");
        }
    }

    private boolean shouldRefreshOnTrigger(String trigger) {
        // Example: with requestStartTime 10000 and minRefreshIntervalMs 5000, triggers are ignored
        // until uptime passes 15000. Before the first load requestStartTime is 0, so triggers pass
        // once uptime exceeds the minimum interval.
        return !destroyed
                && refreshTriggers.contains(trigger)
                && SystemClock.uptimeMillis() > requestStartTime + minRefreshIntervalMs;
    }

    boolean isAdLoading() {
        return adLoadInProgress;
    }

    /**
     * Loads an ad right away and sets whether refreshes are scheduled afterwards
     */
    void startRefreshTimer(boolean refreshEnabled) {
        AdLogger.debug(TAG, adUnitId + " startRefreshTimer");
        // Refresh scheduling and view changes depend on the main-thread handler, so calls from any
        // other thread are rejected.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be invoked from the main thread.");
        }
        // refreshEnabled is set after loadAd returns. completeAdRequest later schedules the
        // refresh using whatever value the flag holds at that moment.
        loadAd();
        this.refreshEnabled = refreshEnabled;
    }

    /**
     * Should be called whenever an ad request completes, regardless of the success or failure
     */
    private void completeAdRequest(boolean success, JSONObject adServerObject, int bidResultCode) {
        AdLogger.debug(TAG, adUnitId + " completeAdRequest");
        // bidId is null when there was no Ana bid. It is passed to Ana in either case.
        String bidId = anaBid == null ? null : anaBid.getBidId();
        Ana.getInstance().completeRequest(adUnitId, bidId);
        long duration = SystemClock.uptimeMillis() - requestStartTime;
        // The elapsed time is subtracted from the interval. With 30 seconds and a request that
        // took 4000 ms, the next load comes in 26000 ms; at 35000 ms the delay is clamped to 0.
        scheduleAdRefresh(duration);
        if (!success) {
            long failureDuration = SystemClock.uptimeMillis() - requestStartTime;
            // On failure, one event is tracked for each bid that was actually received.
            if (anaBid != null) {
                EventTracker2.getInstance().trackEvent("ANA No Ad Loaded After Bid", new Pair<>("cohort", adUnitId),
                        new Pair<Object, Object>("object_type", "ANA"),
                        new Pair<Object, Object>("object_id", anaBid.getBidId()),
                        new Pair<Object, Object>("placement_id", anaBid.getPlacementId()),
                        new Pair<Object, Object>("domain", anaBid.getDomain()),
                        new Pair<Object, Object>("extra", String.valueOf(bidResultCode)),
                        new Pair<Object, Object>("duration", String.valueOf(failureDuration)),
                        new Pair<Object, Object>("extra_json", adServerObject == null ? null : adServerObject.toString()));
                AdLogger.warn(TAG, adUnitId + " No ad loaded after ANA bid sent - ad unit id: " + adUnitId
                        + " bid: " + anaBid.getBidId() + " code: " + bidResultCode);
            }
            if (apsResponse != null) {
                EventTracker2.getInstance().trackEvent("APS No Ad Loaded After Bid", new Pair<>("cohort", adUnitId),
                        new Pair<Object, Object>("object_type", "APS"),
                        new Pair<Object, Object>("extra", String.valueOf(bidResultCode)),
                        new Pair<Object, Object>("duration", String.valueOf(failureDuration)));
                AdLogger.warn(TAG, adUnitId + " No ad loaded after APS bid sent - ad unit id: "
                        + adUnitId + " code: " + bidResultCode);
            }
        }
        // Runs before anaBid is cleared, so the bid still appears in the event's extra_json.
        reportAttemptResult(success, adServerObject != null, duration, bidResultCode);
        // Per-request state is cleared last, and this is the only place adLoadInProgress goes back
        // to false.
        anaBid = null;
        apsResponse = null;
        adLoadInProgress = false;
    }

    private void scheduleAdRefresh(long duration) {
        // Refresh is scheduled only when it is enabled and the interval is positive. Otherwise the
        // slot stays on its current ad.
        if (refreshEnabled && refreshIntervalSeconds > 0) {
            long delay = refreshIntervalSeconds * 1000 - duration;
            AdLogger.debug(TAG, adUnitId + " scheduleAdRefresh with delay: " + delay);
            if (delay < 0) delay = 0;

            // Removing first keeps at most one refresh queued.
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, delay);
        }
    }

    /**
     * A common handler for the success or failure response of an ad load attempt
     */
    private void reportAttemptResult(boolean success, boolean usingAdServer, long duration, int bidResultCode) {
        // The "extra" result code is added only on failure and comes first. object_type is the ad
        // server when an ad server object came back, otherwise "ANA". extra_json is a JsonObject
        // holding custom targeting plus the current bid.
        String eventName;
        List<Pair> evenData = new ArrayList<>();
        if (!success) evenData.add(new Pair<>("extra", String.valueOf(bidResultCode)));
        evenData.add(new Pair<>("cohort", adUnitId));
        evenData.add(new Pair<Object, Object>("duration", String.valueOf(duration)));
        if (usingAdServer) {
            evenData.add(new Pair<Object, Object>("object_type", adServer));
        } else {
            evenData.add(new Pair<Object, Object>("object_type", "ANA"));
        }
        JsonObject extras = new JsonObject();
        Map<String, String> customTargeting = configuration.getCustomTargeting();
        if (customTargeting != null) {
            for (String key : customTargeting.keySet()) {
                extras.addProperty(key, customTargeting.get(key));
            }
        }
        if (anaBid != null) {
            extras.add("ana_bid", gson.toJsonTree(anaBid));
        }
        evenData.add(new Pair<Object, Object>("extra_json", extras));

        if (success) {
            eventName = "Ad Attempt Succeeded";
        } else {
            eventName = "Ad Attempt Failed";
        }
        EventTracker2.getInstance().trackEvent(eventName, evenData.toArray(new Pair[evenData.size()]));
    }

    /**
     * adView is non-null only on a success that changed the shown view.
     */
    public interface AdControllerListener {
        void onAdLoadFinished(boolean success, View adView);
    }
}
