/*
 * Implements the interstitial event listener by turning each callback into an asynchronous status
 * event on the stored AIR context, with the code "interstitial." followed by the event name. The
 * level is an empty string except for errors, which carry the message. Each dispatch is wrapped,
 * so a failure is logged instead of propagating into the caller of the callback.
 */
package com.bribetra.sdk.extensions.interstitial;

import com.bribetra.sdk.BribeTraInterstitialEventListener;
import com.bribetra.sdk.util.ErrorLogger;
import com.adobe.fre.FREContext;

/**
 * InterstitialListenerBridge is used as a bridge between the native interstitial callbacks and the AIR delegate
 */
public final class InterstitialListenerBridge implements BribeTraInterstitialEventListener {

    /**
     * Set once by the constructor; a null context makes every dispatch throw, and that exception
     * is then caught and logged.
     */
    private FREContext context = null;

    public InterstitialListenerBridge(FREContext context) {
        super();
        this.context = context;
    }

    @Override
    public final void onAdCached() {
        try {
            this.context.dispatchStatusEventAsync("interstitial.adCached", "");
        } catch (Throwable e) {
            ErrorLogger.log("BribeTraInterstitialEventListenerBridge.onAdCached", e);
        }
    }

    @Override
    public final void onError(String errorMessage) {
        try {
            // The error text travels in the level argument; this is the only interstitial callback
            // that passes data to AIR.
            this.context.dispatchStatusEventAsync("interstitial.error", errorMessage);
        } catch (Throwable e) {
            ErrorLogger.log("BribeTraInterstitialEventListenerBridge.onError", e);
        }
    }

    @Override
    public final void onAdClicked() {
        try {
            this.context.dispatchStatusEventAsync("interstitial.adClicked", "");
        } catch (Throwable e) {
            ErrorLogger.log("BribeTraInterstitialEventListenerBridge.onAdClicked", e);
        }
    }

    @Override
    public final void onAdShown() {
        try {
            this.context.dispatchStatusEventAsync("interstitial.adShown", "");
        } catch (Throwable e) {
            ErrorLogger.log("BribeTraInterstitialEventListenerBridge.onAdShown", e);
        }
    }

    @Override
    public final void onAdHidden() {
        try {
            this.context.dispatchStatusEventAsync("interstitial.adHidden", "");
        } catch (Throwable e) {
            ErrorLogger.log("BribeTraInterstitialEventListenerBridge.onAdHidden", e);
        }
    }

}
