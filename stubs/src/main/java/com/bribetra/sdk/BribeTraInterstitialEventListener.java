// Stand-in for the BribeTra ad SDK (an ad service, not rebuilt here).
package com.bribetra.sdk;

public interface BribeTraInterstitialEventListener {
    void onAdCached();

    void onError(String errorMessage);

    void onAdClicked();

    void onAdShown();

    void onAdHidden();
}
