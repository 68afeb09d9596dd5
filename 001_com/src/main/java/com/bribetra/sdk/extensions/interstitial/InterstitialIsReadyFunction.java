/*
 * Asks the SDK whether an interstitial is ready for the context's activity and wraps the boolean
 * in an FREObject for AIR. A query that throws is logged and reported and yields false. If the
 * FREObject cannot be built because of a wrong-thread error, null is returned instead.
 */
package com.bribetra.sdk.extensions.interstitial;

import com.bribetra.sdk.BribeTra;
import com.bribetra.sdk.extensions.ExtensionFunction;
import com.bribetra.sdk.util.ErrorLogger;
import com.bribetra.sdk.util.ErrorReporter;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public final class InterstitialIsReadyFunction implements ExtensionFunction {

    @Override
    public final String getName() {
        return "interstitial.isReady";
    }

    @Override
    public final FREObject call(final FREContext context, final FREObject[] args) {
        // Defaults to false, so a throwing query still answers "not ready" rather than failing the
        // call.
        boolean isReady = false;

        try {
            isReady = BribeTra.Interstitial.isReady(context.getActivity());
        } catch (Throwable e) {
            ErrorLogger.log("BribeTraSDKInterstitialIsReadyFunction.call", e);
            ErrorReporter.report("BribeTraSDKInterstitialIsReadyFunction.call", e);
        }

        FREObject result = null;

        try {
            result = FREObject.newObject(isReady);
        } catch (FREWrongThreadException wte) {
            ErrorLogger.log("isReady called in wrong thread.", wte);
            result = null;
        }

        return result;
    }

}
