/*
 * Runs the media-player extension inside AirHost under Robolectric, calling its functions by key
 * and checking the events it sends, its state getters, the foreground notification's views and
 * what the shadowed MediaPlayer was given. Before each test, the extension's static Service,
 * Enabled and DebugEnabled are reset, and every data source the player prepares is recorded in
 * played with a 2000 ms length. start() runs create then init and clears their events, so each
 * assertion sees only the events of later calls.
 */
package com.adobe.fre.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREObject;
import com.evmeren.ane.mediaplayer.MediaPlayerExtension;
import com.evmeren.ane.mediaplayer.MediaPlayerExtensionContext;
import com.evmeren.ane.mediaplayer.utilities.MediaService;
import com.evmeren.ane.mediaplayer.utilities.NotificationService;
import com.telnevia.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerExtensionTest {
    private static final String TRACK = "{url=http://localhost/a b.mp3,title=T,artist=A,album=B,coverURL=,duration=2,shouldPlay=true}";
    private final List<DataSource> played = new ArrayList<>();
    private AirHost host;

    @Before
    public void load() throws Exception {
        MediaPlayerExtensionContext.Service = null; // the extension's statics outlive a test
        NotificationService.Enabled = true;
        MediaPlayerExtensionContext.DebugEnabled = false;
        host = new AirHost().load("com.evmeren.ane.mediaplayer.MediaPlayerExtension");
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(2000, 0);
        });
    }

    private void start() {
        host.call("create");
        host.call("init");
        host.events.clear();
    }

    private void play(FREObject track) throws Exception {
        host.call("play", track);
        host.waitFor(100);
    }

    private Notification shown() {
        StatusBarNotification[] shown = host.activity.getSystemService(NotificationManager.class).getActiveNotifications();
        return shown.length == 0 ? null : shown[0].getNotification();
    }

    private View notification() {
        return shown().bigContentView.apply(host.activity, null);
    }

    private String text(int id) {
        return ((TextView) notification().findViewById(id)).getText().toString();
    }

    /** Taps a view of the notification: its PendingIntent starts NotificationService. */
    private void tap(int id) {
        // The click sends the view's PendingIntent, Robolectric records the service intent, and
        // buildService replays it into a new NotificationService whose start command runs; idling
        // the main looper then delivers what it posts.
        notification().findViewById(id).performClick();
        Intent intent = shadowOf(host.activity.getApplication()).getNextStartedService();
        Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    private String answers(String... keys) {
        return Arrays.stream(keys).map(key -> String.valueOf(host.call(key))).collect(Collectors.joining(" "));
    }

    @Test
    public void createAndInitBindTheServiceAndDisposeUnbindsIt() {
        host.call("create");
        assertNotNull(MediaPlayerExtensionContext.Service);
        host.call("init");
        new MediaPlayerExtension().dispose();
        assertEquals("[CREATED OK, INITIALIZED v1.6.17, EXIT OK]", host.events.toString());
    }

    @Test
    public void playAndPauseBeforeTheServiceConnectsAnswerAnError() throws Exception {
        host.call("play", AirHost.parse(TRACK));
        host.call("pause");

        assertEquals("[ERROR Service is not created, ERROR Service is not created]", host.events.toString());
    }

    @Test
    public void playStartsTheUrlInAForegroundNotificationWithTheTrackAndItsCover() throws Exception {
        FREObject track = AirHost.parse(TRACK.replace("coverURL=", "coverURL=http://localhost/c.png"));
        track.setProperty("cover", FREBitmapData.newBitmapData(4, 2, false, new Byte[] {0, 0, -1, -1}));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // decodes the cover before play returns
        start();
        play(track);

        // The space in the track URL reaches the player encoded as %20.
        assertEquals("[" + DataSource.toDataSource("http://localhost/a%20b.mp3") + "]", played.toString());
        assertEquals("[BUFFERING OK, STATUS_CHANGED BUFFERING, PLAYING OK, STATUS_CHANGED PLAYING]", host.events.toString());
        assertEquals("true false false false", answers("getIsPlaying", "getIsPaused", "getIsBuffering", "getIsInterrupted"));
        assertEquals(142, shadowOf(MediaPlayerExtensionContext.Service).getLastForegroundNotificationId());
        assertNotNull(host.activity.getSystemService(NotificationManager.class).getNotificationChannel(shown().getChannelId()));
        assertTrue(shadowOf(shown().contentIntent).isImmutable());
        assertEquals("T A B", text(R.id.txtTitleLarge) + " " + text(R.id.txtArtistLarge) + " " + text(R.id.txtAlbumLarge));
        assertEquals(4, ((ImageView) notification().findViewById(R.id.imgCover)).getDrawable().getIntrinsicWidth());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes real pixels
    public void theCoverIsDecodedFromThePixelsPlayWasGiven() throws Exception {
        FREObject track = AirHost.parse(TRACK.replace("coverURL=", "coverURL=http://localhost/c.png"));
        FREBitmapData cover = FREBitmapData.newBitmapData(4, 2, false, new Byte[] {0, 0, -1, -1});
        track.setProperty("cover", cover);
        List<Runnable> decodes = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(decodes::add); // decodes in the background, after play returns
        start();
        play(track);
        cover.acquire(); // the app draws into its BitmapData again
        for (int i = 0; i < 32; i++) {
            cover.getBits().put(i, (byte) -1);
        }
        cover.release();
        decodes.forEach(Runnable::run);
        ShadowLooper.idleMainLooper();

        ImageView shown = (ImageView) notification().findViewById(R.id.imgCover);
        assertEquals(Color.RED, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void aCoverPlaysWithTheNotificationDisabled() throws Exception {
        FREObject track = AirHost.parse(TRACK.replace("coverURL=", "coverURL=http://localhost/c.png"));
        track.setProperty("cover", FREBitmapData.newBitmapData(4, 2, false, new Byte[] {0, 0, -1, -1}));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        start();
        host.call("setIsNotificationEnabled", FREObject.newObject(false));
        play(track);

        assertEquals("[BUFFERING OK, STATUS_CHANGED BUFFERING, PLAYING OK, STATUS_CHANGED PLAYING]", host.events.toString());
        assertNull(shown());
    }

    @Test
    public void pauseResumeSeekStopFinishAndPlayingToTheEnd() throws Exception {
        start();
        play(AirHost.parse(TRACK));
        MediaService service = MediaPlayerExtensionContext.Service;
        host.call("pause");
        assertEquals("false true", answers("getIsPlaying", "getIsPaused"));
        assertEquals(View.VISIBLE, notification().findViewById(R.id.imgPlay).getVisibility());
        host.call("resume");
        host.call("seekTo", FREObject.newObject(1));
        assertEquals(1.0, host.call("getPosition").getAsDouble(), 0.05);
        host.call("seekTo", FREObject.newObject(0));
        host.call("stop");
        host.call("finish");
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNull(shown());

        play(AirHost.parse(TRACK));
        assertFalse(shadowOf(service).isForegroundStopped());
        // Waiting 2000 ms lets the 2-second track run to its end, which gives the closing FINISHED
        // events.
        host.waitFor(2000);
        assertEquals("[BUFFERING OK, STATUS_CHANGED BUFFERING, PLAYING OK, STATUS_CHANGED PLAYING, PAUSED OK, "
                + "STATUS_CHANGED PAUSED, PLAYING OK, STATUS_CHANGED PLAYING, SEEK_FORWARD OK, SEEK OK, SEEK_FORWARD_STOPPED OK, "
                + "SEEK_STOPPED OK, SEEK_BACKWARD OK, SEEK OK, SEEK_BACKWARD_STOPPED OK, SEEK_STOPPED OK, STOPPED OK, "
                + "STATUS_CHANGED STOPPED, BUFFERING OK, STATUS_CHANGED BUFFERING, PLAYING OK, STATUS_CHANGED PLAYING, "
                + "FINISHED OK, STATUS_CHANGED FINISHED]", host.events.toString());
    }

    @Test
    public void seekToAfterStopAnswersAnError() throws Exception {
        start();
        play(AirHost.parse(TRACK));
        host.call("stop");
        host.events.clear();
        host.call("seekTo", FREObject.newObject(1));

        assertEquals("[ERROR Player is not active]", host.events.toString());
    }

    @Test
    public void focusDuckedWhilePausedDoesNotLeaveTheVolumeAtHalf() throws Exception {
        start();
        play(AirHost.parse(TRACK));
        MediaService service = MediaPlayerExtensionContext.Service;
        // Reads the service's private _player so its volume can be checked after the focus
        // changes.
        MediaPlayer player = ReflectionHelpers.getField(service, "_player");
        host.call("pause");
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        host.call("resume");

        assertNotEquals(0.5f, shadowOf(player).getLeftVolume(), 0f);
    }

    @Test
    public void setInfoUpdatesTheNotification() throws Exception {
        start();
        play(AirHost.parse(TRACK));
        host.events.clear();
        host.call("setInfo", AirHost.parse("{url=http://localhost/b.mp3,title=T2,artist=A2,album=B2}"));

        assertEquals("[WARNING Can't change URL of a track]", host.events.toString());
        assertEquals("T2 A2 B2", text(R.id.txtTitleLarge) + " " + text(R.id.txtArtistLarge) + " " + text(R.id.txtAlbumLarge));
    }

    @Test
    public void lockedControlsIgnoreTheNotificationAndADisabledNotificationIsNotShown() throws Exception {
        start();
        play(AirHost.parse(TRACK));
        host.events.clear();
        host.call("setLockControls", FREObject.newObject(true));
        tap(R.id.imgNext);
        tap(R.id.imgPause);
        host.call("setIsNotificationEnabled", FREObject.newObject(false));
        host.call("finish");
        play(AirHost.parse(TRACK));

        assertEquals("true false", answers("getLockControls", "getIsNotificationEnabled"));
        assertEquals("[BUFFERING OK, STATUS_CHANGED BUFFERING, PLAYING OK, STATUS_CHANGED PLAYING]", host.events.toString());
        assertNull(shown());
    }

    @Test
    public void notificationButtonsReachThePlayer() throws Exception {
        start();
        play(AirHost.parse(TRACK));
        host.events.clear();
        tap(R.id.imgPause);
        tap(R.id.imgPlay);
        tap(R.id.imgNext);
        tap(R.id.imgPrev);
        tap(R.id.notification);
        // Tapping the notification body starts the activity's own intent again.
        assertEquals(host.activity.getIntent(), shadowOf(host.activity.getApplication()).getNextStartedActivity());
        tap(R.id.imgClose);

        assertNull(shown());
        assertEquals("[PAUSED OK, STATUS_CHANGED PAUSED, PLAYING OK, STATUS_CHANGED PLAYING, NEXT_TRACK OK, PREV_TRACK OK, "
                + "NOTIFICATION_TAPPED OK, PAUSED OK, STATUS_CHANGED PAUSED]", host.events.toString());
    }

    @Test
    public void unpluggedHeadphonesPause() throws Exception {
        start();
        play(AirHost.parse(TRACK));
        host.events.clear();
        host.activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        ShadowLooper.idleMainLooper();

        assertEquals("[PAUSED OK, STATUS_CHANGED PAUSED]", host.events.toString());
    }

    @Test
    public void setDebugTurnsTheLogOnAndOff() throws Exception {
        start();
        host.call("setDebug", FREObject.newObject(true));
        host.call("pause");
        host.call("setDebug", FREObject.newObject(false));
        host.call("resume");

        assertEquals("[MediaService: Pause]", ShadowLog.getLogsForTag("MediaPlayerANE").stream()
                .map(log -> log.msg).filter(msg -> msg.startsWith("MediaService")).collect(Collectors.toList()).toString());
    }
}
