/*
 * Drives AudioService against a real ContentServer on a free port while the player's own threads
 * run in real time. Each test builds the service with a Robolectric ServiceController from an
 * intent that carries a song queue. It then watches the service's LiveData and the play counts the
 * server records. The @Before step points the app's "server_url" preference at that server, so
 * song URLs and play reports go there, and @After stops the server. Every wait goes through
 * idleUntil, which fails the test once its rounds run out. The tests cover queue playback, pause
 * and restore, a local file, an empty queue, and how many player events reach the activity's side.
 */
package com.telnevia.mobile.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import com.telnevia.mobile.AppTestRunner;
import com.telnevia.mobile.data.model.Assets;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telnevia.mobile.view.ui.activity.MainActivity;
import com.telnevia.server.ContentServer;
import di.AdAnalytics;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import playback.PlayerEvent;

@RunWith(AppTestRunner.class)
public class AudioServiceTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private ContentServer server;

  @Before
  public void startServer() throws Exception {
    // Port 0 lets the server take any free port, and url() then gives the address including that
    // port.
    server = ContentServer.start(0);
    // commit writes synchronously, so the preference is already in place before any service reads
    // it.
    app.getSharedPreferences("TelneviaPrefs", 0).edit().putString("server_url", server.url()).commit();
  }

  @After
  public void stopServer() {
    server.stop();
  }

  private Song song(int id, String audio) {
    // One cover file serves for all three asset sizes.
    String cover = server.url() + "files/covers/1.png";
    return new Song(id, Uri.parse(server.url() + "files/audio/" + audio), null, "Track " + id, "DJ Lumen",
        "Night Drive", new Assets(cover, cover, cover), 2, id % 100, true, 1);
  }

  /** Runs the main looper on its clock, and the player's threads in real time, until done. */
  private static void idleUntil(BooleanSupplier done) throws InterruptedException {
    // At most 1000 rounds, which is about 10 s of looper time and at least 5 s of real time.
    for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
      ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
      Thread.sleep(5);
    }
    // Asserting once more turns a timeout into a failure, instead of letting the test carry on
    // with unmet state.
    assertTrue(done.getAsBoolean());
  }

  /** The plays the content server counted for a track of mixtape 1. */
  private int plays(int trackId) throws Exception {
    // The JSON for mixtape 1 lists its tracks. A track without a "plays" field counts as 0, and -1
    // means the track is not listed at all.
    try (InputStreamReader in = new InputStreamReader(new URL(server.url() + "api/mixtapes/1").openStream())) {
      for (JsonElement track : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("tracks")) {
        JsonObject t = track.getAsJsonObject();
        if (t.get("id").getAsInt() == trackId) return t.has("plays") ? t.get("plays").getAsInt() : 0;
      }
    }
    return -1;
  }

  @Test
  public void playsAPlaylistAndResumesItWhereItWasPaused() throws Exception {
    Intent play = new Intent(app, AudioService.class)
        .putExtra("songs", new Song[] {song(101, "a.mp3"), song(102, "b.mp3")})
        .putExtra("id", 1);
    ServiceController<AudioService> controller = Robolectric.buildService(AudioService.class, play).create();
    // onBind returns a LocalBinder whose getService hands back the service itself, which gives the
    // test direct calls on it.
    AudioService service = ((AudioService.LocalBinder) controller.get().onBind(play)).getService();
    List<PlayerEvent> events = new ArrayList<>();
    // observeForever needs no lifecycle owner and keeps every value the LiveData posts, in order.
    service.getPlaybackEventLiveData().observeForever(events::add);
    List<Song> current = new ArrayList<>();
    service.getCurrentSongLiveData().observeForever(current::add);

    // contains compares by equals, so this waits for a Playing event built for the very song that
    // is current.
    idleUntil(() -> events.contains(new PlayerEvent.Playing(service.getCurrentSong())));
    assertEquals(101, current.get(0).getSongId());
    // The service goes to the foreground under notification id 1, on a playback channel of low
    // importance.
    assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
    Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
    assertEquals(AudioService.PLAYBACK_CHANNEL_ID, notification.getChannelId());
    assertEquals(NotificationManager.IMPORTANCE_LOW,
        app.getSystemService(NotificationManager.class).getNotificationChannel(AudioService.PLAYBACK_CHANNEL_ID).getImportance());
    assertEquals("Track 101", shadowOf(notification).getContentTitle().toString());

    // The queue moves on to the second song; a pause there saves the queue, song and position.
    idleUntil(() -> service.getCurrentWindowIndex() == 1 && service.getPosition() > 0);
    service.pause();
    // The saved time must equal this reading exactly, not a position taken later.
    long pausedAt = service.getPosition();
    idleUntil(() -> events.get(events.size() - 1) instanceof PlayerEvent.Paused);
    assertEquals(102, current.get(current.size() - 1).getSongId());
    // The saved state holds both songs, index 1 for the second one, and the paused position.
    PausePlayerState saved = service.pauseStateManager.getPausePlayerState();
    assertEquals(2, saved.getPlaylist().size());
    assertEquals(1, saved.getTrackIndex());
    assertEquals(pausedAt, saved.getTrackCurrentTime());
    // The server counts one play for each song that started, and those counts arrive
    // asynchronously, hence the wait.
    idleUntil(() -> {
      try {
        return plays(101) == 1 && plays(102) == 1;
      } catch (Exception e) {
        throw new AssertionError(e);
      }
    });
    // The first service is destroyed before the second is built, so only the saved state carries
    // the queue over.
    controller.destroy();

    // "restore" carries the PausePlayerState in place of a song list.
    Intent restore = new Intent(app, AudioService.class).putExtra("restore", saved);
    ServiceController<AudioService> restoring = Robolectric.buildService(AudioService.class, restore).create();
    AudioService restored = restoring.get();
    restored.onBind(restore);
    // The current song is already set right after onBind, before any idling.
    assertEquals(102, restored.getCurrentSong().getSongId());
    idleUntil(() -> restored.getPlaybackEventLiveData().getValue() instanceof PlayerEvent.Playing);
    // Playback resumes at or after the paused position, not from the start of the song.
    assertTrue(restored.getPosition() >= pausedAt);
    assertEquals(1, restored.getCurrentWindowIndex());
    restoring.destroy();
  }

  @Test
  public void aSongPlaysFromItsLocalFileAfterAPlaylistAndAnEmptyQueueLeavesIt() throws Exception {
    Intent play = new Intent(app, AudioService.class)
        .putExtra("songs", new Song[] {song(101, "a.mp3"), song(102, "b.mp3")})
        .putExtra("id", 1);
    ServiceController<AudioService> controller = Robolectric.buildService(AudioService.class, play).create();
    AudioService service = controller.get();
    service.onBind(play);
    idleUntil(() -> service.getPlaybackEventLiveData().getValue() instanceof PlayerEvent.Playing);

    // A copy of a.mp3 in the app's files dir serves as the local file of the downloaded song.
    File local = new File(app.getFilesDir(), "103.mp3");
    try (InputStream in = new URL(server.url() + "files/audio/a.mp3").openStream()) {
      Files.copy(in, local.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    Song downloaded = song(103, "a.mp3");
    downloaded.setSongLocalUri(Uri.fromFile(local));
    // A "song" extra in a later start command, with start id 2, takes over from the queue that has
    // been playing since create.
    controller.withIntent(new Intent(app, AudioService.class).putExtra("song", downloaded)).startCommand(0, 2);
    idleUntil(() -> service.getPlaybackEventLiveData().getValue().equals(new PlayerEvent.Playing(downloaded)));
    assertEquals(103, service.getCurrentSongLiveData().getValue().getSongId());
    // Playing from a local file still reports the play to the server.
    idleUntil(() -> {
      try {
        return plays(103) == 1;
      } catch (Exception e) {
        throw new AssertionError(e);
      }
    });

    // An empty "songs" array leaves playback as it was: the song stays 103 and no second play is
    // counted. Both are checked at once, without idling.
    controller.withIntent(new Intent(app, AudioService.class).putExtra("songs", new Song[0])).startCommand(0, 3);
    assertEquals(103, service.getCurrentSong().getSongId());
    assertEquals(1, plays(103));
    controller.destroy();
  }

  @Test
  public void theActivityHearsEachPlayerEventOnceAfterItsRebinds() throws Exception {
    Intent play = new Intent(app, AudioService.class)
        .putExtra("songs", new Song[] {song(101, "a.mp3"), song(102, "b.mp3")})
        .putExtra("id", 1);
    ServiceController<AudioService> controller = Robolectric.buildService(AudioService.class, play).create();
    AudioService service = controller.get();
    ComponentName name = new ComponentName(app, AudioService.class);
    // Robolectric hands this service's binder to any bindService call for AudioService, and the
    // ActivityManager shadow lists the service as running, so MainActivity meets the instance
    // under test.
    shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(play));
    ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
    running.service = name;
    shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
    ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
    // Two pause and resume rounds, each idled, are the rebinds after which events must still
    // arrive only once.
    for (int i = 0; i < 2; i++) {
      activity.pause().resume();
      ShadowLooper.idleMainLooper();
    }
    idleUntil(() -> service.getPlaybackEventLiveData().getValue() instanceof PlayerEvent.Playing);

    List<PlayerEvent> heard = new ArrayList<>();
    AdAnalytics.INSTANCE.getAppComponent().repository().getPlayerEvent().observeForever(heard::add);
    // Observing replays the LiveData's latest value at once, and clear drops that replayed value
    // so only new events are counted.
    heard.clear();
    service.pause();
    idleUntil(() -> !heard.isEmpty() && heard.get(heard.size() - 1) instanceof PlayerEvent.Paused);
    // Exactly one event after the pause shows the repeated binds left no duplicate delivery
    // behind.
    assertEquals(1, heard.size());
    activity.pause().stop().destroy();
    controller.destroy();
  }
}
