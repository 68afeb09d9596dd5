/*
 * Forwards the mediation SDK's custom-event banner calls to an AnaCustomEventBannerDfp delegate:
 * requestBannerAd builds a new delegate and hands it every request argument, and onPause, onResume
 * and onDestroy go to whichever delegate the latest request made. Before any request, those
 * lifecycle calls do nothing.
 */
package sh.whisper.ads;

import ai.brireno.medialabads.AnaCustomEventBannerDfp;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

public class AnaCustomEventBanner implements CustomEventBanner {

    /**
     * Null until the first requestBannerAd; afterwards it holds the delegate from the most recent
     * request.
     */
    private AnaCustomEventBannerDfp delegate;

    @Override
    public void onDestroy() {
        if (delegate != null) {
            delegate.onDestroy();
        }
    }

    @Override
    public void onPause() {
        if (delegate != null) {
            delegate.onPause();
        }
    }

    @Override
    public void onResume() {
        if (delegate != null) {
            delegate.onResume();
        }
    }

    @Override
    public void requestBannerAd(final Context context, final CustomEventBannerListener listener, final String
            serverParameter, final AdSize size, final MediationAdRequest
                                        mediationAdRequest, final Bundle customEventExtras) {

        // Each request replaces the previous delegate without calling onDestroy on it, so later
        // lifecycle calls reach only the newest one.
        delegate = new AnaCustomEventBannerDfp();
        delegate.requestBannerAd(context, listener, serverParameter, size, mediationAdRequest,
                customEventExtras);
    }

}
