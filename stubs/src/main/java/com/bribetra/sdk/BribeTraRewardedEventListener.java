// Stand-in for the BribeTra ad SDK (an ad service, not rebuilt here).
package com.bribetra.sdk;

public abstract class BribeTraRewardedEventListener {
    public void onAdFetched() {
    }

    public void onAdShown() {
    }

    public void onAdClicked() {
    }

    public void onAdCompleted() {
    }

    public void onAdHidden() {
    }

    public void onError(String errorMessage) {
    }
}
