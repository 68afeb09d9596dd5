/*
 * Installs a new listener bridge for rewarded callbacks on every call, then starts fetching a
 * rewarded ad with the context's activity. Errors from either step are logged and reported, and
 * null is returned.
 */
package com.bribetra.sdk.extensions.rewarded;

import com.bribetra.sdk.BribeTra;
import com.bribetra.sdk.extensions.ExtensionFunction;
import com.bribetra.sdk.util.ErrorLogger;
import com.bribetra.sdk.util.ErrorReporter;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

/**
 * Rewarded ad fetch
 */
public final class RewardedFetchFunction implements ExtensionFunction {

    @Override
    public final String getName() {
        return "rewarded.fetch";
    }

    @Override
    public final FREObject call(final FREContext context, final FREObject[] args) {
        try {
            // The listener is set before fetch, so the adFetched or error callback has a bridge to
            // go through.
            BribeTra.Rewarded.setEventListener(new RewardedListenerBridge(context));

            BribeTra.Rewarded.fetch(context.getActivity());
        } catch (Throwable e) {
            ErrorLogger.log("BribeTraSDKRewardedFetchFunction.call", e);
            ErrorReporter.report("BribeTraSDKRewardedFetchFunction.call", e);
        }

        return null;
    }

}
