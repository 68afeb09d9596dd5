/*
 * Tests of the catalog screens, all built on ScreenTest's content server and its helpers. Each
 * test launches MainActivity, reaches rows by their shown text, and checks one of these: the
 * navigation destination, texts on screen, services started, download requests, the share chooser,
 * database rows or the bottom menu. The titles and ids asserted (Night Drive, Overpass with id
 * 102, Last Exit) come from the server's catalog, so the assertions depend on that data. Tests
 * that build AudioService destroy its controller at the end.
 */
package com.telnevia.mobile.view.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.telnevia.mobile.R;
import com.telnevia.mobile.data.database.Converters;
import com.telnevia.mobile.data.database.TelneViaDatabase;
import com.telnevia.mobile.data.model.LocalPlaylist;
import com.telnevia.mobile.player.AudioService;
import com.telnevia.mobile.player.Song;
import di.AdAnalytics;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import playback.PlayerEvent;
import ui.SearchTextWatcher;

/** The app's catalog screens. */
public class ScreensTest extends ScreenTest {
  @Test
  public void theAppOpensOnBrowseWithTheServersSections() throws Exception {
    launch(null);
    // Upcoming is waited for as the sign that the sections have loaded, before the others are
    // checked at once.
    idleUntil(() -> shows("Upcoming"));
    assertEquals(R.id.browseFragment, destination());
    assertTrue(shows("New releases") && shows("Popular") && shows("Night Drive") && shows("Koa & The Tides"));
  }

  @Test
  public void seeAllOpensTheSectionAsAListOrTheUpcomingOnesAsAGrid() throws Exception {
    launch(null);
    // Clicks the section_see_all view in the row that holds the Popular header.
    tap("Popular", R.id.section_see_all);
    idleUntil(() -> shows("Basement Tapes Vol. 2"));
    assertEquals(R.id.collectionSectionFragment, destination());
    RecyclerView list = activity.findViewById(R.id.collectionList);
    assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
    assertEquals(2, list.getAdapter().getItemCount());

    // Back returns to browse; the Upcoming section's see-all then shows the same list with a grid
    // layout manager.
    activity.onBackPressed();
    tap("Upcoming", R.id.section_see_all);
    idleUntil(() -> shows("Coming Soon"));
    assertTrue(((RecyclerView) activity.findViewById(R.id.collectionList)).getLayoutManager() instanceof GridLayoutManager);
  }

  @Test
  public void aMixtapeOpensWithItsTracks() throws Exception {
    launch(null);
    tap("Night Drive", 0);
    idleUntil(() -> shows("Last Exit"));
    assertEquals(R.id.detailFragment, destination());
    assertTrue(shows("Headlights") && shows("Overpass") && shows("01.01.2024"));
  }

  @Test
  public void tappingATrackPlaysTheMixtapeFromItAndPlayPauseTogglesIt() throws Exception {
    // The service is built and its LocalBinder registered before launch, so the activity's bind
    // receives this binder and the test can read the Player from it.
    ServiceController<AudioService> service = Robolectric.buildService(AudioService.class).create();
    AudioService.LocalBinder binder = (AudioService.LocalBinder) service.get().onBind(new Intent());
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), binder);
    launch(null);
    tap("Night Drive", 0);
    tap("Overpass", 0);
    // Tapping a track starts AudioService, but Robolectric only records the start, so the test
    // replays that intent through the controller with startCommand.
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(AudioService.class.getName(), started.getComponent().getClassName());
    service.withIntent(started).startCommand(0, 1);

    Player player = binder.getPlayer();
    idleUntil(() -> service.get().getPlaybackEventLiveData().getValue() instanceof PlayerEvent.Playing && shows("PAUSE"));
    // Playing the mixtape from Overpass makes Overpass the current song, id 102.
    assertEquals(102, service.get().getCurrentSong().getSongId());
    assertTrue(shows("Overpass") && activity.isPlayerShown());
    assertEquals(player, ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer());
    // Pause and play act on playWhenReady of the same Player the service owns; the label change to
    // PLAY is waited for because it follows the player state asynchronously.
    tap("PAUSE", 0);
    assertFalse(player.getPlayWhenReady());
    idleUntil(() -> shows("PLAY"));
    tap("PLAY", 0);
    assertTrue(player.getPlayWhenReady());
    service.destroy();
  }

  @Test
  public void saveAllAndATracksDownloadQueueDownloadManagerRequests() throws Exception {
    signIn();
    installDownloadManager();
    DownloadManager manager = app.getSystemService(DownloadManager.class);
    launch(null);
    tap("Night Drive", 0);
    idleUntil(() -> shows("Last Exit"));
    // With a signed-in user and the download manager installed, this click queues one request per
    // track of the three-track mixtape, so the count reaches 3.
    activity.findViewById(R.id.button_play).performClick();
    idleUntil(() -> shadowOf(manager).getRequestCount() == 3);

    tap("Overpass", R.id.track_more);
    activity.findViewById(R.id.button_download).performClick();
    // Downloading Overpass on its own adds a fourth request.
    idleUntil(() -> shadowOf(manager).getRequestCount() == 4);
    List<String> requested = new ArrayList<>();
    // The requests are read back by ids 0 to 3 in the order they were queued.
    for (long id = 0; id < 4; id++) requested.add(shadowOf(shadowOf(manager).getRequest(id)).getUri().getPath());
    // Paths repeat because tracks share audio files on the server: the three saved tracks map to
    // a, b, a, and Overpass alone maps to b.
    assertEquals(Arrays.asList("/files/audio/a.mp3", "/files/audio/b.mp3", "/files/audio/a.mp3", "/files/audio/b.mp3"), requested);
  }

  @Test
  public void shareFiresAChooserWithTheMixtapesAddress() throws Exception {
    launch(null);
    tap("Night Drive", 0);
    // MORE opens the mixtape's actions, which hold button_share.
    tap("MORE", 0);
    activity.findViewById(R.id.button_share).performClick();
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    // The shared text is the server url followed by the mixtape's path, here
    // mixtape/1-night-drive.
    assertEquals("Listen to this mixtape: " + server.url() + "mixtape/1-night-drive", share.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void addToPlaylistStoresTheTrackInTheChosenPlaylist() throws Exception {
    signIn();
    TelneViaDatabase db = AdAnalytics.INSTANCE.getAppComponent().database();
    // The playlist is inserted before launch and off the main thread; its JSON gives id 5, the
    // title Road trip and no tracks, so the chooser's first item is Road trip.
    inBackground(() -> {
      db.getPlaylistDao().insert(new LocalPlaylist(5, false, Converters.toPlaylist("{\"id\":5,\"title\":\"Road trip\",\"tracks\":[],\"username\":\"demo\","
          + "\"assets\":{\"cover1\":\"\",\"cover2\":\"\",\"cover3\":\"\",\"cover4\":\"\"}}")));
      return null;
    });
    launch(null);
    tap("Night Drive", 0);
    tap("Overpass", R.id.track_more);
    activity.findViewById(R.id.button_track_action).performClick();
    // button_track_action opens an alert dialog listing the stored playlists.
    idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Road trip", chooser.getListView().getAdapter().getItem(0));
    shadowOf(chooser).clickOnItem(0);
    // Polls the database until the playlist holds a track, since the write happens on another
    // thread; an exception from the query fails the test as an AssertionError.
    idleUntil(() -> {
      try {
        return !inBackground(() -> db.getPlaylistDao().getAll().get(0).getPlaylist().getTracks()).isEmpty();
      } catch (Exception e) {
        throw new AssertionError(e);
      }
    });
    // The stored track is Overpass, id 102.
    assertEquals(102, inBackground(() -> db.getPlaylistDao().getAll().get(0).getPlaylist().getTracks().get(0).getId()).intValue());
  }

  @Test
  public void searchShowsTheMatchesAndRecordsTheSearchOrTellsNoneWasFound() throws Exception {
    EditText search = searchFor("drive");
    idleUntil(() -> shows("Night Drive"));
    assertFalse(shows("Summer Static"));
    TelneViaDatabase db = AdAnalytics.INSTANCE.getAppComponent().database();
    // The search is also recorded in recent searches; getRecent(1) returns only the latest one.
    assertEquals("drive", inBackground(() -> db.getUserSearchesDao().getRecent(1).get(0).getSearch()));

    search.setText("polka");
    // A second search with no match replaces the results with the empty message.
    search.onEditorAction(EditorInfo.IME_ACTION_DONE);
    idleUntil(() -> shows("No mixtapes found"));
    assertFalse(shows("Night Drive"));
  }

  @Test
  public void aMixtapeLinkOpensItsScreen() throws Exception {
    // A VIEW intent for a mixtape's url takes the app straight to its detail screen, here mixtape
    // 2 with the track Boardwalk.
    launch(new Intent(Intent.ACTION_VIEW, Uri.parse(server.url() + "mixtape/2-summer-static")));
    idleUntil(() -> shows("Boardwalk"));
    assertEquals(R.id.detailFragment, destination());
    assertTrue(shows("Summer Static") && shows("Koa & The Tides"));
  }

  @Test
  public void theBottomMenuShowsTheMapOrTheLeaderboardAsShowMapSays() throws Exception {
    launch(null);
    BottomNavigationView menu = activity.findViewById(R.id.bottom_nav_view);
    // With the default remote config the menu has the map entry and no leaderboard.
    assertNotNull(menu.getMenu().findItem(R.id.findWeedFragment));
    assertNull(menu.getMenu().findItem(R.id.leaderboard));

    FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("show_map", false));
    // Only a new launch builds a new menu, so the changed show_map default is read here; the menu
    // then has Leaderboard in place of the map, four items in all.
    launch(null);
    menu = activity.findViewById(R.id.bottom_nav_view);
    assertNull(menu.getMenu().findItem(R.id.findWeedFragment));
    assertEquals("Leaderboard", menu.getMenu().findItem(R.id.leaderboard).getTitle().toString());
    assertEquals(4, menu.getMenu().size());
  }

  @Test
  public void aTrackRemovedFromTheLibraryStreamsWhenTapped() throws Exception {
    // Overpass, id 102 in mixtape 1, is saved under Songs/1/102.mp3 before launch, so the track
    // counts as downloaded and its download button removes it.
    File saved = saveTrack("Songs/1/102.mp3");
    ServiceController<AudioService> service = bindAudioService();
    signIn();
    launch(null);
    tap("Night Drive", 0);
    tap("Overpass", R.id.track_more);
    activity.findViewById(R.id.button_download).performClick();
    ShadowLooper.idleMainLooper();
    // The file is gone once the main looper has run what the click queued.
    assertFalse(saved.exists());
    tap("Overpass", 0);
    // The started service's songs extra carries the queue; the first song is Overpass with no
    // local Uri, so it will be streamed.
    Song first = (Song) shadowOf(app).getNextStartedService().getParcelableArrayExtra("songs")[0];
    assertEquals(102, first.getSongId());
    assertNull(first.getSongLocalUri());
    service.destroy();
  }

  @Test
  public void aLinkedMixtapeStillOffersThePlaylistsAfterItsComments() throws Exception {
    signIn();
    launch(new Intent(Intent.ACTION_VIEW, Uri.parse(server.url() + "mixtape/1-night-drive")));
    idleUntil(() -> shows("Last Exit"));
    // Opening the comments and coming back must still leave the track menu able to list playlists;
    // the test passes once the dialog appears.
    activity.findViewById(R.id.comment_button).performClick();
    idleUntil(() -> shows("demo: Great for late drives."));
    activity.onBackPressed();
    tap("Overpass", R.id.track_more);
    activity.findViewById(R.id.button_track_action).performClick();
    idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
  }

  @Test
  public void searchKeepsOneWatcherOnItsFieldWhenComingBackFromAMixtape() throws Exception {
    EditText search = searchFor("drive");
    tap("Night Drive", 0);
    idleUntil(() -> shows("Last Exit"));
    activity.onBackPressed();
    ShadowLooper.idleMainLooper();
    // Exactly one SearchTextWatcher is on the field after coming back, so returning to search does
    // not add another one.
    assertEquals(1, shadowOf(search).getWatchers().stream().filter(watcher -> watcher instanceof SearchTextWatcher).count());
  }

  @Test
  public void aTapOnThePlayersCoverOpensThePlayer() throws Exception {
    ServiceController<AudioService> service = bindAudioService();
    launch(null);
    tap("Night Drive", 0);
    tap("Overpass", 0);
    MotionLayout player = activity.findViewById(R.id.player_motion_layout);
    View cover = activity.findViewById(R.id.sul_left_image_view);
    // Waits for layout, so the cover has a size before its centre is computed.
    idleUntil(() -> cover.getHeight() > 0);
    // The tap lands at the centre of the cover, found from its left and top plus half its width
    // and height.
    float x = cover.getLeft() + cover.getWidth() / 2f, y = cover.getTop() + cover.getHeight() / 2f;
    long now = SystemClock.uptimeMillis();
    player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    // A down and an up at the same point, 50 ms apart, form a tap rather than a drag; the tap must
    // take the MotionLayout to its expanded state.
    player.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    idleUntil(() -> player.getCurrentState() == R.id.expanded);
    service.destroy();
  }

  /** Opens the search page and searches for the text; returns its field. */
  private EditText searchFor(String text) {
    launch(null);
    ((BottomNavigationView) activity.findViewById(R.id.bottom_nav_view)).setSelectedItemId(R.id.fragmentSearch);
    // Lets the navigation to the search screen finish before its field is looked up.
    ShadowLooper.idleMainLooper();
    EditText search = activity.findViewById(R.id.searchText);
    search.setText(text);
    // IME_ACTION_DONE submits the search as the keyboard's done key would.
    search.onEditorAction(EditorInfo.IME_ACTION_DONE);
    return search;
  }
}
