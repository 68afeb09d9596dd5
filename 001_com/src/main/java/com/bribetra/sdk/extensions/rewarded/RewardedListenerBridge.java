/*
 * Extends the rewarded event listener and forwards each of its six callbacks to the AIR context as
 * an asynchronous status event, with the code "rewarded." followed by the event name. Only onError
 * passes data, using its message as the level; the other callbacks send an empty string. Each
 * dispatch is guarded, so an exception is logged locally instead of escaping into the SDK.
 */
package com.bribetra.sdk.extensions.rewarded;

import com.bribetra.sdk.BribeTraRewardedEventListener;
import com.bribetra.sdk.util.ErrorLogger;
import com.adobe.fre.FREContext;

/**
 * RewardedListenerBridge is used as a bridge between the native rewarded callbacks and the AIR delegate
 */
public final class RewardedListenerBridge extends BribeTraRewardedEventListener {
    /**
     * Set once in the constructor and read by every handler, so one bridge always dispatches to
     * the same AIR context.
     */
    private FREContext context = null;

    public RewardedListenerBridge(FREContext context) {
        super();

        this.context = context;
    }

    @Override
    public final void onAdFetched() {
        try {
            this.context.dispatchStatusEventAsync("rewarded.adFetched", "");
        } catch (Throwable e) {
            ErrorLogger.log("BribeTraRewardedEventListenerBridge.onAdCached", e);
        }
    }

    @Override
    public final void onAdShown() {
        try {
            this.context.dispatchStatusEventAsync("rewarded.adShown", "");
        } catch (Throwable e) {
            ErrorLogger.log("BribeTraRewardedEventListenerBridge.onAdShown", e);
        }
    }

    @Override
    public final void onAdClicked() {
        try {
            this.context.dispatchStatusEventAsync("rewarded.adClicked", "");
        } catch (Throwable e) {
            ErrorLogger.log("BribeTraRewardedEventListenerBridge.onAdClicked", e);
        }
    }

    @Override
    public final void onAdCompleted() {
        try {
            this.context.dispatchStatusEventAsync("rewarded.adCompleted", "");
        } catch (Throwable e) {
            ErrorLogger.log("BribeTraRewardedEventListenerBridge.onAdCompleted", e);
        }
    }

    @Override
    public final void onAdHidden() {
        try {
            this.context.dispatchStatusEventAsync("rewarded.adHidden", "");
        } catch (Throwable e) {
            ErrorLogger.log("BribeTraRewardedEventListenerBridge.onAdHidden", e);
        }
    }

    @Override
    public final void onError(String errorMessage) {
        try {
            // errorMessage is passed through unchanged, including null. Any exception that
            // dispatchStatusEventAsync raises is caught below.
            this.context.dispatchStatusEventAsync("rewarded.error", errorMessage);
        } catch (Throwable e) {
            ErrorLogger.log("BribeTraRewardedEventListenerBridge.onError", e);
        }
    }

}
