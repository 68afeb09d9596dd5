/*
 * Bridges the Ana ad controller to MoPub's custom-event banner interface. loadBanner resets the
 * stored ids, reads ad unit id, bid id and pixel width and height from customParams, finds and
 * removes the winning bid held by Ana, builds an AnaAdController and passes its view to the
 * listener, logging each step through MoPubLog. The adUnitId and bidId fields are shared with fail
 * and every callback, which use them to tag logs and tracked events. Controller events become
 * MoPub listener calls, and onInvalidate destroys the controller; any exception during loading is
 * turned into a failure report.
 */
package ai.brireno.medialabads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnaCustomEventBannerMoPub extends CustomEventBanner implements AnaAdController.AnaAdControllerListener {

    /**
     * Set at the start of each load; callbacks check it because it is null before that.
     */
    private CustomEventBannerListener listener;
    private AnaAdController adController;

    /**
     * These ids tag every MoPubLog entry and tracked event, so callbacks report the ids of the
     * latest load.
     */
    private String adUnitId;
    private String bidId;

    /**
     * Always reports INTERNAL_ERROR to MoPub whatever the AnaErrorCode; the code and text go only
     * to the logs and the tracked event.
     */
    private void fail(AnaErrorCode code, String text) {
        AdLogger.error("AnaCustomEventBanner", "onAdFailedToLoad: " + code + " - " + text);
        MoPubLog.log(adUnitId, MoPubLog.AdapterLogEvent.LOAD_FAILED, "AnaCustomEventBanner", code, text);

        if (listener != null) {
            AdLogger.error("AnaCustomEventBanner", "Calling CustomEventBannerListener.onBannerFailed");
            listener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
        }
        EventTracker2.get().track(
                "ANA Custom Event Error",
                new Pair<>("cohort", adUnitId),
                new Pair<>("object_type", "ANA"),
                new Pair<>("object_id", bidId),
                new Pair<>("extra", code));
    }

    @Override
    public void onAdClicked() {
        MoPubLog.log(adUnitId, MoPubLog.AdapterLogEvent.CLICKED, "AnaCustomEventBanner");

        if (listener != null)
            listener.onBannerClicked();
    }

    /**
     * Notifies the listener first and then logs DID_DISAPPEAR, the same event onInvalidate logs.
     */
    @Override
    public void onAdCollapsed() {
        if (listener != null)
            listener.onBannerCollapsed();
        MoPubLog.log(adUnitId, MoPubLog.AdapterLogEvent.DID_DISAPPEAR, "AnaCustomEventBanner");
    }

    @Override
    public void onAdExpanded() {
        if (listener != null)
            listener.onBannerExpanded();
    }

    /**
     * Impressions are logged as SHOW_SUCCESS and forwarded to the listener.
     */
    @Override
    public void onAdImpression() {
        MoPubLog.log(adUnitId, MoPubLog.AdapterLogEvent.SHOW_SUCCESS, "AnaCustomEventBanner");

        if (listener != null)
            listener.onBannerImpression();
    }

    @Override
    public void onInvalidate() {
        AdLogger.debug("AnaCustomEventBanner", "onInvalidate");
        MoPubLog.log(adUnitId, MoPubLog.AdapterLogEvent.DID_DISAPPEAR, "AnaCustomEventBanner");
        // The controller exists only after a load found its bid, hence the null check.
        if (adController != null)
            adController.destroy();
    }

    @Override
    public void onLeftApplication() {
        MoPubLog.log(adUnitId, MoPubLog.AdapterLogEvent.WILL_LEAVE_APPLICATION, "AnaCustomEventBanner");
        if (listener != null)
            listener.onLeaveApplication();
    }

    @Override
    public void loadBanner(Context context,
                           CustomEventBannerListener listener,
                           Map<String, Object> customParams,
                           Map<String, String> extraParams) {
        // Cleared before anything else so a failure in this load is not tagged with ids from an
        // earlier one.
        adUnitId = null;
        bidId = null;

        try {
            this.listener = listener;
            AdLogger.debug("AnaCustomEventBanner", "AnaCustomEventBannerMoPub called");
            if (customParams == null) {
                fail(AnaErrorCode.NO_MEDIATION_EXTRAS, "No custom event bundle received.");
                return;
            }

            adUnitId = (String) customParams.get("ad_unit_id");
            bidId = (String) customParams.get("bid_id");

            // Read before the ids are checked; a missing or non-Integer entry throws on the cast
            // or unboxing, which the catch below reports as EXCEPTION.
            int adWidth = (Integer) customParams.get("width_px");
            int adHeight = (Integer) customParams.get("height_px");

            // TextUtils.isEmpty treats null and "" alike, so either id missing gives
            // MISSING_BID_DATA.
            if (!TextUtils.isEmpty(adUnitId) && !TextUtils.isEmpty(bidId)) {
                MoPubLog.log(adUnitId, MoPubLog.AdapterLogEvent.LOAD_ATTEMPTED,
                        "AnaCustomEventBanner", bidId, "ANA");
                AdLogger.debug("AnaCustomEventBanner", "requestBannerAd - adUnitId: " +
                            adUnitId + " bid id: " + bidId);

                AnaBid bid = Ana.getInstance().getBid(adUnitId, bidId);
                // The extras are converted to JSON only for the tracked win event.
                JSONObject extras = toJson(extraParams);
                // The win is tracked before the bid is checked, so a missing bid still produces
                // this event, with placement and domain sent as "null".
                EventTracker2.get().track("ANA Bid Won",
                        new Pair<>("cohort", adUnitId),
                        new Pair<>("object_type", "MoPub"),
                        new Pair<>("object_id", bidId),
                        new Pair<>("placement_id", bid != null ? bid.getPlacementId() : "null"),
                        new Pair<>("domain", bid != null ? bid.getDomain() : "null"),
                        new Pair<>("extra_json", extras));
                if (bid != null) {
                    Ana.getInstance().removeBid(adUnitId, bidId);

                    // The pixel width and height from customParams are passed on unchanged.
                    adController = AnaAdController.create(context, adWidth, adHeight,
                            adUnitId, bid, this, false, new AnaAdListener(context));
                    this.listener.onBannerLoaded(adController.getView());
                    MoPubLog.log(adUnitId, MoPubLog.AdapterLogEvent.LOAD_SUCCESS,
                            "AnaCustomEventBanner");
                } else
                    fail(AnaErrorCode.BID_NOT_FOUND, "Failed to find winning bid.");
            } else
                fail(AnaErrorCode.MISSING_BID_DATA, "Received empty ad unit id or bid id.");
        } catch (Throwable e) {
            // Instead of rethrowing, the exception is logged, tracked and reported to MoPub
            // through fail with code EXCEPTION.
            e.printStackTrace();
            EventTracker2.get().track(
                "ANA Custom Event Exception", new Pair<>("extra", e.getMessage()));

            fail(AnaErrorCode.EXCEPTION, e.getMessage());
        }
    }

    /**
     * Copies each entry as a string value; if put throws JSONException, the loop stops and the
     * entries copied so far are returned.
     */
    private JSONObject toJson(Map<String, String> extraParams) {
        JSONObject json = new JSONObject();
        try {
            for (String key: extraParams.keySet())
                json.put(key, extraParams.get(key));
        } catch (JSONException e) {
            AdLogger.error("AnaCustomEventBanner", "convertToJson ex: " + e);
        }

        return json;
    }
}
