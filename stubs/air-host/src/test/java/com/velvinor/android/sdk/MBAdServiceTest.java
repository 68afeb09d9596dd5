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

import com.velvinor.adserver.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** The SDK's own calls, through MBAdServiceFactory, on an ad from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MBAdServiceTest {
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final List<MediaPlayer> players = new CopyOnWriteArrayList<>();
    private AdServer server;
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

    private void waitUntil(String call) throws InterruptedException {
        for (int i = 0; i < 500 && !calls.contains(call); i++) {
            waitFor(10);
        }
    }

    private static void waitFor(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
