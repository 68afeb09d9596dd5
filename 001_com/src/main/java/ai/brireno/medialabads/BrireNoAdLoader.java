/*
 * Base class for the per-ad-server loaders that the controller picks. It holds the configuration
 * values a subclass needs and the listener interface through which results go back to the
 * controller. createAnaAdController marks a bid as won and builds an ANA ad sized by
 * createLayoutParams. buildTrackingPairs prefixes tracking events with cohort, ad server and
 * targeting data. timeoutRunnable sets timedOut and, when anaBid is set, renders that bid directly
 * through listener.
 */
package ai.brireno.medialabads;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.device.ads.DTBAdResponse;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

abstract class BrireNoAdLoader {

    public interface AdLoaderListener {
        void onAnaAdLoaded(AnaAdController anaAdController);
        void onMediatedAnaAdShown(AnaAdController anaAdController);
        void onMediationAdLoaded(View adView, JSONObject adServerObject, AnaAdController anaAdController);
        void onAdFailedToLoad(int errorCode, JSONObject adServerObject );
    }

    abstract void setUp();
    /**
     * Either bid may be null. The controller passes whatever its Ana and APS steps produced.
     */
    abstract void loadAd(AnaBid bid, DTBAdResponse apsResponse, Location location, AdLoaderListener listener);
    abstract void destroy();

    AdSize adSize;
    UserGender userGender;
    Context context;
    BrireNoConfiguration configuration;
    /**
     * anaBid, apsResponse, location, listener and adServer are not assigned in this class;
     * buildTrackingPairs and timeoutRunnable read them as they stand.
     */
    AnaBid anaBid;
    DTBAdResponse apsResponse;
    Location location;
    AdLoaderListener listener;
    BrireNoConfiguration.AdServer adServer;

    /**
     * maxRetries comes from getUserAge and timeoutMs from getExpiryTime, both read in the
     * constructor.
     */
    String adUnitId, placementId;
    boolean loading, timedOut, pending;
    int maxRetries;
    long timeoutMs;
    Handler handler;

    /**
     * Serialises anaBid for tracking and skips fields annotated with AnaBid.JsonExclude.
     */
    Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(AnaBid.JsonExclude.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();



    BrireNoAdLoader(Context context, BrireNoConfiguration configuration) {
        // setUp runs before context, configuration and the values below are assigned, so it can't
        // rely on them. gson, timeoutRunnable and the fields initialised in subclasses are a
        // different matter.
        setUp();
        this.context = context;
        this.configuration = configuration;
        adUnitId = configuration.getCohortId();
        placementId = configuration.getAdUnitName();
        adSize = configuration.getAdSize();
        maxRetries = configuration.getUserAge();
        userGender = configuration.getUserGender();
        timeoutMs = configuration.getExpiryTime();
        handler = new Handler(Looper.getMainLooper());
    }

    AnaAdController createAnaAdController(AnaBid bid) {
        AdLogger.debug("BrireNoAdLoader", placementId + " getAnaAdController");
        EventTracker2.getInstance().trackEvent("ANA Bid Won", new Pair<>("cohort", adUnitId),
                new Pair<Object, Object>("object_type", "ANA"),
                new Pair<Object, Object>("object_id", bid.getBidId()),
                new Pair<Object, Object>("placement_id", bid.getPlacementId()),
                new Pair<Object, Object>("domain", bid.getDomain()));

        // The bid is marked as won with Ana before its controller is created.
        Ana.getInstance().markBidWon(adUnitId, bid.getBidId());
        // Width and height are pixel values from createLayoutParams, which is built twice, once
        // per dimension.
        return AnaAdController.create(context, createLayoutParams().width, createLayoutParams().height, adUnitId, bid, null, false, new AnaAdListener(context));
    }

    /**
     * Centered layout params, sized from resources for the configured ad size
     */
    FrameLayout.LayoutParams createLayoutParams() {
        // Starts at MATCH_PARENT. Only BANNER and MEDIUM_RECTANGLE get fixed sizes from dimension
        // resources; any other size keeps filling the parent, centred.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        switch (adSize) {
            case BANNER:
                params.width = context.getResources().getDimensionPixelSize(R.dimen.banner_width);
                params.height = context.getResources().getDimensionPixelSize(R.dimen.banner_height);
                break;
            case MEDIUM_RECTANGLE:
                params.width = context.getResources().getDimensionPixelSize(R.dimen.medium_rect_width);
                params.height = context.getResources().getDimensionPixelSize(R.dimen.medium_rect_height);
                break;
        }
        params.gravity = Gravity.CENTER;

        return params;
    }

    /**
     * Pairs come in a fixed order: cohort, object_type, extra_json as a string, then any extra
     * pairs. A null varargs array adds nothing.
     */
    Pair[] buildTrackingPairs(final Pair... extraData) {
        List<Pair> data = new ArrayList<>();
        data.add(new Pair<>("cohort", adUnitId));
        data.add(new Pair<Object, Object>("object_type", adServer));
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
        data.add(new Pair<Object, Object>("extra_json", extras.toString()));
        if (extraData != null) data.addAll(Arrays.asList(extraData));
        return data.toArray(new Pair[data.size()]);
    }

    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            AdLogger.warn("BrireNoAdLoader", placementId + " Mediation ad request timed out");
            // timedOut is set before the fallback. Without a bid, the timeout is only tracked and
            // nothing is reported to the listener.
            timedOut = true;
            EventTracker2.getInstance().trackEvent("Mediation Ad Attempt Timed Out", buildTrackingPairs());
            if (anaBid != null) {
                AdLogger.debug("BrireNoAdLoader", placementId + " Direct rendering ANA ad due to mediation timeout");
                AnaAdController adController = createAnaAdController(anaBid);
                // Uses the listener field directly, so it must be set whenever anaBid is.
                listener.onAnaAdLoaded(adController);
            }
        }
    };
}
