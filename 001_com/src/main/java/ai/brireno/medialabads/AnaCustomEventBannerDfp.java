/*
 * Bridges the Ana ad controller to the Google Mobile Ads custom-event banner interface.
 * requestBannerAd reads the ad unit id and bid id from the extras bundle, looks up the winning bid
 * held by Ana, removes it, builds an AnaAdController sized in pixels from the requested ad size,
 * and hands its view to the listener. Controller callbacks are forwarded to the stored listener,
 * with a collapse reported as closed and an expand as opened, while pause, resume and destroy are
 * passed to the controller.
 */
package ai.brireno.medialabads;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

public class AnaCustomEventBannerDfp implements AnaAdController.AnaAdControllerListener, CustomEventBanner {
    /**
     * Set at the start of requestBannerAd and null before that, which is why every callback checks
     * it.
     */
    private CustomEventBannerListener listener;
    /**
     * Assigned only when a winning bid was found, so the lifecycle methods must tolerate null.
     */
    private AnaAdController adController;

    /**
     * Always reports error code 0 to the listener whatever the AnaErrorCode; the code and text
     * reach only the log and the tracked event, and cohort and objectId are null when no bundle
     * arrived.
     */
    private void fail(AnaErrorCode code, String text, String cohort, String objectId) {
        AdLogger.error("AnaCustomEventBannerDfp", "onAdFailedToLoad: " + code + " - " + text);

        if (listener != null) {
            AdLogger.error("AnaCustomEventBannerDfp", "Calling CustomEventBannerListener" + ".onAdFailedToLoad");
            listener.onAdFailedToLoad(0);
        }
        EventTracker2.get().track(
                "ANA Custom Event Error",
                new Pair<>("cohort", cohort),
                new Pair<>("object_type", "ANA"),
                new Pair<>("object_id", objectId),
                new Pair<>("extra", code));

    }

    @Override
    public void onAdClicked() {
        if (listener != null)
            listener.onAdClicked();
    }

    @Override
    public void onAdCollapsed() {
        if (listener != null)
            listener.onAdClosed();
    }

    @Override
    public void onAdExpanded() {
        if (listener != null)
            listener.onAdOpened();
    }

    /**
     * Impressions are not passed on to the listener.
     */
    @Override
    public void onAdImpression() {
    }

    @Override
    public void onDestroy() {
        if (adController != null)
            adController.destroy();
    }

    @Override
    public void onLeftApplication() {
        if (listener != null)
            listener.onAdLeftApplication();
    }

    @Override
    public void onPause() {
        if (adController != null)
            adController.pause();
    }

    @Override
    public void onResume() {
        if (adController != null)
            adController.resume();
    }

    @Override
    public void requestBannerAd(Context context,
                                CustomEventBannerListener listener,
                                String serverParameter,
                                com.google.android.gms.ads.AdSize adSize,
                                MediationAdRequest adRequest,
                                Bundle bundle) {
        try {
            this.listener = listener;
            AdLogger.debug("AnaCustomEventBannerDfp", "AnaCustomEventBannerDfp called");
            // A missing bundle fails with NO_MEDIATION_EXTRAS before any id is read.
            if (bundle == null) {
                fail(AnaErrorCode.NO_MEDIATION_EXTRAS,
                        "No custom event bundle received.", null, null);
                return;
            }

            String adUnitId = bundle.getString("ad_unit_id");
            String bidId = bundle.getString("bid_id");

            // TextUtils.isEmpty treats null and "" alike, so a bundle holding an ad_unit_id but no
            // bid_id fails with MISSING_BID_DATA.
            if (!TextUtils.isEmpty(adUnitId) && !TextUtils.isEmpty(bidId)) {
                AdLogger.debug("AnaCustomEventBannerDfp", "requestBannerAd - adUnitId: " +
                        adUnitId + " bid id: " + bidId);

                AnaBid bid = Ana.getInstance().getBid(adUnitId, bidId);
                // The win is tracked before the bid is checked; when no bid is found, placement
                // and domain are sent as the text "null".
                EventTracker2.get().track("ANA Bid Won",
                        new Pair<>("cohort", adUnitId),
                        new Pair<>("object_type", "DFP"),
                        new Pair<>("object_id", bidId),
                        new Pair<>("placement_id", bid != null ? bid.getPlacementId() : "null"),
                        new Pair<>("domain", bid != null ? bid.getDomain() : "null"));
                if (bid != null) {
                    Ana.getInstance().removeBid(adUnitId, bidId);

                    // Pixel sizes come from the Google AdSize for this context.
                    adController = AnaAdController.create(context, adSize.getWidthInPixels(context), adSize.getHeightInPixels(context),
                            adUnitId, bid, this, false, new AnaAdListener(context));
                    // The controller's view goes to the listener right after creation.
                    listener.onAdLoaded(adController.getView());
                } else
                    fail(AnaErrorCode.BID_NOT_FOUND, "Failed to find winning bid.", adUnitId, bidId);
            } else
                fail(AnaErrorCode.MISSING_BID_DATA, "Received empty ad unit id or bid id.",
                        adUnitId, bidId);
        } catch(Throwable e) {
            EventTracker2.get().track("ANA Custom Event Exception",
                    new Pair<>("extra", e.getMessage()));

            // The exception is tracked and then rethrown, so the listener gets no failure call for
            // it.
            throw e;
        }
    }
}
