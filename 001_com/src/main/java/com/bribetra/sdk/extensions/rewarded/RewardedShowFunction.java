/*
 * Asks the SDK to show a rewarded ad on the context's activity. Any Throwable is logged and
 * reported instead of reaching AIR, and the function always returns null.
 */
package com.bribetra.sdk.extensions.rewarded;

import com.bribetra.sdk.BribeTra;
import com.bribetra.sdk.extensions.ExtensionFunction;
import com.bribetra.sdk.util.ErrorLogger;
import com.bribetra.sdk.util.ErrorReporter;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public final class RewardedShowFunction implements ExtensionFunction {

    @Override
    public final String getName() {
        return "rewarded.show";
    }

    @Override
    public final FREObject call(final FREContext context, final FREObject[] args) {
        try {
            // This call returns nothing to AIR; outcomes can only arrive as rewarded.* status
            // events from the listener bridge.
            BribeTra.Rewarded.show(context.getActivity());
        } catch (Throwable e) {
            ErrorLogger.log("BribeTraSDKRewardedShowFunction.call", e);
            ErrorReporter.report("BribeTraSDKRewardedShowFunction.call", e);
        }

        return null;
    }

}
