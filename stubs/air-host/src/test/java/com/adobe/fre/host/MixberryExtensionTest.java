package com.adobe.fre.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;

import com.adobe.fre.FREObject;
import com.velvinor.adserver.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;
import java.util.stream.Collectors;

/**
 * Starts an AdServer on a free port (0) before each test and stops it after, then drives the ad
 * extension through AirHost and checks its events and the requests the server records in hits.
 */
@RunWith(RobolectricTestRunner.class)
public class MixberryExtensionTest {
    private AdServer server;
    private AirHost host;

    @Before
    public void start() throws Exception {
        server = AdServer.start(0);
        host = new AirHost().load("com.evmeren.mixberry.MixberryExtension");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void initDispatchesInitialized() throws Exception {
        host.call("init", FREObject.newObject("key-1"));

        assertEquals("[INITIALIZED 1.1]", host.events.toString());
    }

    @Test
    public void loadedAdPlaysItsAudioWithPingsAndBanner() throws Exception {
        host.call("init", FREObject.newObject("key-1"));
        host.call("loadAd");
        waitUntil("READY OK");
        assertEquals("[INITIALIZED 1.1, LOADING OK, READY OK]", host.events.toString());
        assertTrue(server.hits.get(0), server.hits.get(0).matches("getAd apiKey=key-1&.*&adType=A&genre=10&.*"));

        host.call("playAd");
        waitUntil("PLAYING OK");
        host.waitFor(5500);

        assertEquals("[INITIALIZED 1.1, LOADING OK, READY OK, PLAYING OK, FINISHED OK]", host.events.toString());
        // Skipping the ad request and stripping ad and key leaves only the ping names.
        assertEquals(Set.of("start", "impression", "firstQuartile", "midpoint", "thirdQuartile", "complete"),
                server.hits.stream().skip(1).map(hit -> hit.replace(" ad=42 apiKey=key-1", ""))
                        .collect(Collectors.toSet()));
        PopupWindow banner = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(banner.isShowing());
        // On the Activity's window: a device takes no pop-up without one.
        assertEquals(host.activity.getWindow().getDecorView().getWindowToken(),
                banner.getContentView().getApplicationWindowToken());

        // The next request names the ad last played and carries the server's cookie.
        host.call("loadAd");
        host.waitFor(500);
        assertTrue(server.hits.get(7), server.hits.get(7).matches("getAd .*&lap=42&.* cookie=mxb=1"));
    }

    @Test
    public void loadFromAFailingServerIsAnError() throws Exception {
        host.call("init", FREObject.newObject("key-1"));
        // A server that answers with audio instead of an ad, then one that is gone.
        System.setProperty("velvinor.adserver", server.url() + "/media/ad.mp3?");
        host.call("loadAd");
        host.waitFor(500);
        server.stop();
        host.call("loadAd");
        host.waitFor(500);

        assertEquals("[INITIALIZED 1.1, LOADING OK, ERROR Failed to Load: FAILED_DELIVERY(60), ERROR_LOADING FAILED_DELIVERY, "
                + "LOADING OK, ERROR Failed to Load: FAILED_DELIVERY(40), ERROR_LOADING FAILED_DELIVERY]",
                host.events.toString());
    }

    @Test
    public void playWithNoAdLoadedIsAnError() throws Exception {
        host.call("init", FREObject.newObject("key-1"));
        host.call("playAd");

        assertEquals("[INITIALIZED 1.1, ERROR Failed to Play: NO_LOADED_AD(8), ERROR_PLAYING NO_LOADED_AD]", host.events.toString());
    }

    @Test
    public void loadOrPlayBeforeInitIsAnError() throws Exception {
        host.call("loadAd");
        host.call("playAd");

        assertEquals("[ERROR Failed to Load: INVALID_APP_KEY(2), ERROR_LOADING INVALID_APP_KEY, "
                + "ERROR Failed to Play: NO_LOADED_AD(8), ERROR_PLAYING NO_LOADED_AD]", host.events.toString());
    }

    private void waitUntil(String event) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about 5 s, then returns without failing.
        for (int i = 0; i < 500 && !host.events.contains(event); i++) {
            host.waitFor(10);
        }
    }
}
