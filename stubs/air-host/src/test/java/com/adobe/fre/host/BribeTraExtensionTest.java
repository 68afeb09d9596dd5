/*
 * Drives the ad extension through AirHost and checks the events for interstitial and rewarded ads,
 * shown both when ready and when not.
 */
package com.adobe.fre.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BribeTraExtensionTest {

    @Test
    public void interstitialIsCachedShownAndHidden() throws Exception {
        AirHost host = new AirHost().load("com.bribetra.sdk.extensions.BribeTraExtension");

        host.call("interstitial.init");
        assertTrue(host.call("interstitial.isReady").getAsBool());
        host.call("interstitial.show");
        assertFalse(host.call("interstitial.isReady").getAsBool());
        host.call("interstitial.show");

        assertEquals("[interstitial.adCached , interstitial.adShown , interstitial.adHidden , "
                + "interstitial.error No interstitial cached]", host.events.toString());
    }

    @Test
    public void rewardedIsFetchedShownAndCompleted() throws Exception {
        AirHost host = new AirHost().load("com.bribetra.sdk.extensions.BribeTraExtension");

        host.call("rewarded.fetch");
        assertTrue(host.call("rewarded.isReady").getAsBool());
        host.call("rewarded.show");
        host.call("rewarded.show");

        assertEquals("[rewarded.adFetched , rewarded.adShown , rewarded.adCompleted , rewarded.adHidden , "
                + "rewarded.error No rewarded ad fetched]", host.events.toString());
    }
}
