/*
 * Gives the AIR runtime the table of native functions that its ActionScript side can call by name.
 * getFunctions builds a new map on each call from six function objects, three for interstitials
 * and three for rewarded ads, each keyed by the name it returns. dispose holds nothing to free.
 */
package com.bribetra.sdk.extensions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.bribetra.sdk.extensions.interstitial.InterstitialInitFunction;
import com.bribetra.sdk.extensions.interstitial.InterstitialIsReadyFunction;
import com.bribetra.sdk.extensions.interstitial.InterstitialShowFunction;
import com.bribetra.sdk.extensions.rewarded.RewardedFetchFunction;
import com.bribetra.sdk.extensions.rewarded.RewardedIsReadyFunction;
import com.bribetra.sdk.extensions.rewarded.RewardedShowFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers each function under the key it names.
 */
public final class BribeTraExtensionContext extends FREContext {

    @Override
    public final Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
        ExtensionFunction[] all = {
                new InterstitialInitFunction(), new InterstitialIsReadyFunction(), new InterstitialShowFunction(),
                new RewardedFetchFunction(), new RewardedIsReadyFunction(), new RewardedShowFunction()
        };
        // Keys come from getName. If two functions returned the same name, HashMap.put would let
        // the later one in the array replace the earlier.
        for (ExtensionFunction function : all) {
            functions.put(function.getName(), function);
        }
        return functions;
    }

    @Override
    public final void dispose() {
    }

}
