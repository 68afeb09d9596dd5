/*
 * Registers a listener that forwards interstitial callbacks to the AIR context as status events,
 * then starts interstitial initialization with the context's activity. Any Throwable from either
 * step is logged and reported, and the call always returns null.
 */
package com.bribetra.sdk.extensions.interstitial;

import com.bribetra.sdk.BribeTra;
import com.bribetra.sdk.extensions.ExtensionFunction;
import com.bribetra.sdk.util.ErrorLogger;
import com.bribetra.sdk.util.ErrorReporter;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

/**
 * Interstitial initialization
 */
public final class InterstitialInitFunction implements ExtensionFunction {

    @Override
    public final String getName() {
        return "interstitial.init";
    }

    @Override
    public final FREObject call(final FREContext context, final FREObject[] args) {
        try {
            // The listener is set before init, so any callback fired during initialization already
            // has a bridge to dispatch through.
            BribeTra.Interstitial.setEventListener(new InterstitialListenerBridge(context));

            BribeTra.Interstitial.init(context.getActivity());
        } catch (Throwable e) {
            ErrorLogger.log("BribeTraSDKInterstitialInitFunction.call", e);
            ErrorReporter.report("BribeTraSDKInterstitialInitFunction.call", e);
        }

        return null;
    }

}
