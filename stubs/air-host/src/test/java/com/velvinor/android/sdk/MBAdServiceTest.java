/*
 * Drives the ad SDK directly against an AdServer on a free port. Each listener method invoked
 * through a dynamic Proxy is recorded in calls, and each MediaPlayer created is recorded in
 * players. serveAd points the SDK, through the velvinor.adserver system property, at an HttpServer
 * that serves an edited copy of the ad, and stop() shuts both servers.
 */
package com.velvinor.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sun.net.httpserver.HttpServer;
import com.velvinor.adserver.AdServer;
import com.velvinor.android.servingAd.IServingAd;
import com.velvinor.android.servingAd.ServingAdFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;

/** The SDK's own calls, through MBAdServiceFactory (or its serving layer's), on the stand-in server's ad or that ad changed. */
@RunWith(RobolectricTestRunner.class)
public class MBAdServiceTest {
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final List<MediaPlayer> players = new CopyOnWriteArrayList<>();
    private AdServer server;
    private HttpServer own;
    private IMBAdService service;

    @Before
    public void start() throws Exception {
        server = AdServer.start(0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        service = MBAdServiceFactory.getMBAdService(activity, "key-2");
        service.setMBAdServiceListener((MBAdServiceListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MBAdServiceListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));
    }

    @After
    public void stop() {
        server.stop();
        if (own != null) {
            own.stop(0);
        }
    }

    @Test
    public void userInfoSkipOffsetAndCloseTimeShapeTheAd() throws Exception {
        service.setUserInfo(new MBUserInfo().setAge(30).setGender(MBGender.FEMALE).setLanguage(MBLanguage.FRENCH));
        service.setSkipOffset(3); // outside 5 to 30: the close button shows 5 s into the ad
        service.setTimeToCloseBanner(1); // the banner closes 1 s after the ad
        service.loadAd(null);
        waitUntil("onAdLoaded");
        assertTrue(server.hits.get(0), server.hits.get(0).contains("&adType=AB&age=30&gender=F&userLanguage=fr&"));

        service.playLoadedAd();
        waitUntil("onStartPlayingAd");
        waitFor(4000);
        PopupWindow banner = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View close = ((ViewGroup) banner.getContentView()).getChildAt(1);
        assertEquals(View.INVISIBLE, close.getVisibility());
        waitFor(1500);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertTrue(banner.isShowing());
        waitFor(2000);

        assertFalse(banner.isShowing());
        assertEquals("[onAdWillLoad, onAdLoaded, onAdWillPlay, onStartPlayingAd, onBannerShown, onAdPlayed, "
                + "onBannerDismissed]", calls.toString());
    }

    @Test
    public void stopAndReleaseEndThePlayingAd() throws Exception {
        // The first pass ends the ad with stopPlayingAdInBackground and the second with release;
        // each must hide the banner and end the newest player.
        for (int i = 0; i < 2; i++) {
            calls.clear();
            service.loadAd(null);
            waitUntil("onAdLoaded");
            service.playLoadedAd();
            waitUntil("onBannerShown");
            PopupWindow banner = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(banner.isShowing());
            if (i == 0) {
                service.stopPlayingAdInBackground();
            } else {
                service.release();
            }
            waitFor(100);
            assertFalse(banner.isShowing());
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());
        }
    }

    @Test
    public void aShortAdLeavesTheSkipOffsetToTheNext() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        service.setSkipOffset(5);
        service.loadAd(null);
        waitUntil("onAdLoaded");
        service.playLoadedAd();
        waitUntil("onAdPlayed");

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        calls.clear();
        service.loadAd(null);
        waitUntil("onAdLoaded");
        service.playLoadedAd();
        waitUntil("onStartPlayingAd");
        waitFor(5500);
        PopupWindow banner = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();

        assertFalse(calls.contains("onAdPlayed"));
        assertEquals(View.VISIBLE, ((ViewGroup) banner.getContentView()).getChildAt(1).getVisibility());
    }

    @Test
    public void aLargeAdStartsPlayingWhileItDownloads() throws Exception {
        serveAd((ad, url) -> ad.replace(server.url() + "/media/ad.mp3", url + "/large.mp3"));
        // 150 kB of its audio come at once, the rest not yet.
        own.createContext("/large.mp3", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[150_000]);
            exchange.getResponseBody().flush();
        });
        service.loadAd(null);
        waitUntil("onAdLoaded");
        service.playLoadedAd();
        waitFor(2000);

        assertTrue(calls.toString(), calls.contains("onStartPlayingAd"));
    }

    @Test
    public void aCompanionWithItsOwnTrackingLoads() throws Exception {
        serveAd((ad, url) -> ad.replace("</Companion>",
                "<TrackingEvents><Tracking event=\"creativeView\">" + url + "/creativeView</Tracking></TrackingEvents></Companion>"));
        service.loadAd(null);
        waitUntil("onAdLoaded");

        assertEquals("[onAdWillLoad, onAdLoaded]", calls.toString());
    }

    @Test
    public void anAdWithoutBannerShowsNoneOfTheAdBefore() throws Exception {
        // The first ad's audio is missing, so its banner is never shown.
        serveAd((ad, url) -> ad.replace("/media/ad.mp3", "/media/missing.mp3"));
        service.loadAd(null);
        waitUntil("onAdLoaded");
        service.playLoadedAd();
        waitUntil("onFailedToPlayAd");
        waitFor(500);
        own.stop(0);
        serveAd((ad, url) -> ad.replaceAll("(?s)<Creative><CompanionAds>.*</Creative>", ""));
        calls.clear();
        service.loadAd(null);
        waitUntil("onAdLoaded");
        service.playLoadedAd();
        waitUntil("onStartPlayingAd");
        waitFor(500);

        assertEquals("[onAdWillLoad, onAdLoaded, onAdWillPlay, onStartPlayingAd]", calls.toString());
    }

    @Test
    public void servingAdWithNoListenerLoads() throws Exception {
        IServingAd servingAd = ServingAdFactory.getServingAdInstance();
        servingAd.initServingAd(RuntimeEnvironment.getApplication(), null, "key-2");
        servingAd.loadAd(null);
        waitFor(500);

        assertTrue(server.hits.toString(), server.hits.get(0).startsWith("getAd apiKey=key-2&"));
    }

    /** Has a server of the test's own answer the SDK's ad requests with the stand-in's ad as edit(ad, its url) changes it. */
    private void serveAd(BiFunction<String, String, String> edit) throws IOException {
        own = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String url = "http://127.0.0.1:" + own.getAddress().getPort();
        byte[] ad = edit.apply(new String(new URL(server.url() + "/vast/getAd?apiKey=key-2").openStream().readAllBytes(),
                StandardCharsets.UTF_8), url).getBytes(StandardCharsets.UTF_8);
        own.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, ad.length);
            exchange.getResponseBody().write(ad);
            exchange.close();
        });
        own.start();
        System.setProperty("velvinor.adserver", url);
    }

    private void waitUntil(String call) throws InterruptedException {
        for (int i = 0; i < 500 && !calls.contains(call); i++) {
            waitFor(10);
        }
    }

    private static void waitFor(long millis) throws InterruptedException {
        // Each step advances the paused main looper by 10 ms and sleeps 10 ms, so both posted
        // callbacks and background threads progress; the total is rounded up to a multiple of 10.
        for (long waited = 0; waited < millis; waited += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
