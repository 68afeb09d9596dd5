/*
 * Ad loader used when no ad server mediates: it renders an ANA bid directly or reports failure,
 * and has nothing to release on destroy.
 */
package ai.brireno.medialabads;

import android.content.Context;
import android.location.Location;

import com.amazon.device.ads.DTBAdResponse;

public class BrireNoAdLoaderNoMediation extends BrireNoAdLoader {

    public BrireNoAdLoaderNoMediation(Context context, BrireNoConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    void setUp() {
        adServer = BrireNoConfiguration.AdServer.NONE;
    }

    @Override
    void loadAd(AnaBid bid, DTBAdResponse apsResponse, Location location, AdLoaderListener listener) {
        this.listener = listener;
        anaBid = bid;

        if (anaBid != null) {
            AdLogger.debug("BrireNoAdLoaderNoMediation", placementId + " Rendering ANA ad");
            AnaAdController controller = createAnaAdController(anaBid);
            this.listener.onAnaAdLoaded(controller);
        } else {
            AdLogger.debug("BrireNoAdLoaderNoMediation", placementId + " No ANA bid");
            this.listener.onAdFailedToLoad(3, null);
        }
    }

    @Override
    void destroy() {
        // nothing to do here
    }
}
