/*
 * Asks the SDK to show an interstitial on the context's activity. Failures are logged and reported
 * rather than thrown, and null is always returned, so AIR gets no result from this call.
 */
package com.bribetra.sdk.extensions.interstitial;

import com.bribetra.sdk.BribeTra;
import com.bribetra.sdk.extensions.ExtensionFunction;
import com.bribetra.sdk.util.ErrorLogger;
import com.bribetra.sdk.util.ErrorReporter;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public final class InterstitialShowFunction implements ExtensionFunction {

    @Override
    public final String getName() {
        return "interstitial.show";
    }

    @Override
    public final FREObject call(final FREContext context, final FREObject[] args) {
        try {
            BribeTra.Interstitial.show(context.getActivity());
        } catch (Throwable e) {
            ErrorLogger.log("BribeTraSDKInterstitialShowFunction.call", e);
            ErrorReporter.report("BribeTraSDKInterstitialShowFunction.call", e);
        }

        return null;
    }

}
