/*
 * Walks MainActivity's account, library, playlist, profile and map screens end to end, using
 * ScreenTest's activity, application and content server. The tests tap the bottom navigation, fill
 * in forms and answer dialogs. They then check each outcome where it lands: in toasts, the nav
 * destination, the "TelneviaPrefs" session token, the server's HTTP API, the app's
 * TelneViaDatabase, or the intents started for AudioService. signInAsDemo and openLibrary put the
 * app into a known state before launch. The first logs in on the server and stores the session
 * straight in the repository. The second also seeds three favorites and a three-track playlist.
 */
package com.telnevia.mobile.view.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.Manifest;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import androidx.navigation.Navigation;
import java.io.File;
import java.nio.file.Files;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.telnevia.mobile.data.database.Converters;
import com.telnevia.mobile.data.database.TelneViaDatabase;
import com.telnevia.mobile.data.model.LocalFavorite;
import com.telnevia.mobile.data.model.LocalPlaylist;
import com.telnevia.mobile.data.model.Playlist;
import com.telnevia.mobile.player.AudioService;
import com.telnevia.mobile.player.Song;
import java.util.ArrayList;
import java.util.Arrays;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import com.facebook.AccessToken;
import com.facebook.login.LoginResult;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.telnevia.mobile.R;
import com.telnevia.mobile.view.ui.fragment.CreateAccountFragment;
import com.telnevia.mobile.view.ui.fragment.CreateAccountLoginCallback;
import data.SessionAnswer;
import di.AdAnalytics;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Log-in, sign-up, comments, the library, playlists, the profile and the map page. */
public class AccountScreensTest extends ScreenTest {
  private void menu(int item) {
    ((BottomNavigationView) activity.findViewById(R.id.bottom_nav_view)).setSelectedItemId(item);
    // Idling lets the move to the chosen tab finish before the caller reads the screen.
    ShadowLooper.idleMainLooper();
  }

  private Fragment current() {
    // The activity's primary navigation fragment is the nav host, and the primary fragment of that
    // host's child manager is the screen shown now.
    return activity.getSupportFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager().getPrimaryNavigationFragment();
  }

  /** Fills in the fields and taps the button. */
  private void submit(int button, int[] fields, String... texts) {
    // texts pairs with fields by index, so it needs at least as many entries as there are fields.
    for (int i = 0; i < fields.length; i++) ((EditText) activity.findViewById(fields[i])).setText(texts[i]);
    // Resetting toasts first means toastSays cannot match a toast left over from an earlier
    // submit.
    ShadowToast.reset();
    activity.findViewById(button).performClick();
  }

  private void toastSays(String text) throws InterruptedException {
    idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
  }

  /** The content server's answer to a log-in with these credentials, or null if it refuses it. */
  private SessionAnswer serverLogin(String email, String password) throws Exception {
    HttpURLConnection http = (HttpURLConnection) new URL(server.url() + "api/login").openConnection();
    // setDoOutput makes HttpURLConnection send a POST carrying the JSON body below.
    http.setDoOutput(true);
    try (OutputStream out = http.getOutputStream()) {
      // The JSON is built by concatenation, so the credentials must not contain quotes or
      // backslashes.
      out.write(("{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}").getBytes(StandardCharsets.UTF_8));
    }
    // Any status other than 200 means a refused log-in, and the tests use the null to show that an
    // account does not exist.
    if (http.getResponseCode() != 200) return null;
    return new Gson().fromJson(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8), SessionAnswer.class);
  }

  private String get(String path) throws Exception {
    try (java.util.Scanner in = new java.util.Scanner(new URL(server.url() + path).openStream(), "UTF-8")) {
      // The \A delimiter matches only at the start of the input, so next returns the whole body as
      // one token.
      return in.useDelimiter("\\A").next();
    }
  }

  private void signInAsDemo() throws Exception {
    // Storing the session directly skips the log-in screen, so the test starts signed in as demo.
    AdAnalytics.INSTANCE.getAppComponent().repository().saveSession(serverLogin("demo@example.com", "demo1234"));
  }

  private static String track(int id, String title) {
    // Every track points at the same audio file of mixtape 1; only the id and title differ.
    return "{\"id\":" + id + ",\"title\":\"" + title + "\",\"media_url\":\"/files/audio/a.mp3\",\"artists\":\"DJ Lumen\",\"mixtape_id\":1,"
        + "\"mixtape_title\":\"Night Drive\",\"allow_downloads\":true,\"assets\":{\"cover_front\":\"\",\"cover_front_large\":\"\",\"cover_front_medium\":\"\"}}";
  }

  /** Signs in, keeps mixtapes 1 to 3 and the playlist "Road trip" (three tracks) in the database, and opens My music. */
  private TelneViaDatabase openLibrary() throws Exception {
    signInAsDemo();
    TelneViaDatabase db = AdAnalytics.INSTANCE.getAppComponent().database();
    for (int id = 1; id <= 3; id++) {
      // Each favorite holds the server's own JSON for that mixtape, turned into an item by
      // Converters.
      LocalFavorite favorite = new LocalFavorite(id, Converters.toItem(get("api/mixtapes/" + id)));
      inBackground(() -> { db.getFavoritesDao().insert(favorite); return null; });
    }
    Playlist playlist = Converters.toPlaylist("{\"id\":5,\"title\":\"Road trip\",\"username\":\"demo\",\"assets\":{\"cover1\":\"\",\"cover2\":\"\","
        + "\"cover3\":\"\",\"cover4\":\"\"},\"tracks\":[" + track(101, "Headlights") + "," + track(102, "Overpass") + "," + track(103, "Last Exit") + "]}");
    // The playlist is stored as not followed (false), and the database is filled before launch so
    // My music finds everything on its first load.
    inBackground(() -> { db.getPlaylistDao().insert(new LocalPlaylist(5, false, playlist)); return null; });
    launch(null);
    menu(R.id.nav_library);
    return db;
  }

  /** The song ids of the last playback started, which shuffles or not. */
  private List<Integer> lastPlayed(boolean shuffle) {
    List<Intent> started = shadowOf(app).getAllStartedServices();
    Intent last = started.get(started.size() - 1);
    // Defaulting to the opposite of the expected value makes a missing "shuffle" extra fail the
    // check as well.
    assertEquals(shuffle, last.getBooleanExtra("shuffle", !shuffle));
    List<Integer> ids = new ArrayList<>();
    // The ids come out in queue order, so the first id is the song playback starts with.
    for (Parcelable song : last.getParcelableArrayExtra("songs")) ids.add(((Song) song).getSongId());
    return ids;
  }

  private String token() {
    // Null means no session is saved.
    return app.getSharedPreferences("TelneviaPrefs", 0).getString("session_token", null);
  }

  @Test
  public void myMusicSendsAGuestToLogInWhichTellsWhatIsWrongOrGoesBackSignedIn() throws Exception {
    launch(null);
    menu(R.id.nav_library);
    // A guest who picks My music lands on the log-in screen instead.
    assertEquals(R.id.nav_login, destination());
    int[] fields = {R.id.fragment_login_email_entry, R.id.fragment_login_password_entry};
    submit(R.id.fragment_login_enter, fields, "demo@example.com", "wrong");
    toastSays("Wrong e-mail or password");
    // An empty e-mail gets its own message rather than the one for wrong credentials.
    submit(R.id.fragment_login_enter, fields, "", "demo1234");
    toastSays("Enter your e-mail and password");
    // Neither failed attempt stored a session.
    assertNull(token());

    submit(R.id.fragment_login_enter, fields, "demo@example.com", "demo1234");
    // A successful log-in goes back to the library, which sent the guest here.
    idleUntil(() -> destination() == R.id.nav_library);
    assertNotNull(token());
    assertEquals("demo", AdAnalytics.INSTANCE.getAppComponent().repository().user().getUsername());
  }

  @Test
  public void signUpChecksThePasswordsThenMakesTheAccountOrSignsInWithFacebook() throws Exception {
    launch(null);
    menu(R.id.nav_library);
    tap("Create an account", 0);
    assertEquals(R.id.createAccountFragment, destination());
    int[] fields = {R.id.newUsernameText, R.id.passwordText, R.id.repeatPasswordText};
    submit(R.id.register_button, fields, "new@example.com", "secret1", "secret2");
    // With passwords that differ, no account is made, so a log-in with them is refused.
    toastSays("The passwords differ");
    assertNull(serverLogin("new@example.com", "secret1"));

    submit(R.id.register_button, fields, "new@example.com", "secret1", "secret1");
    idleUntil(() -> token() != null);
    // The server now knows the account under the username "new".
    assertEquals("new", serverLogin("new@example.com", "secret1").getUser().getUsername());

    AccessToken facebook = new AccessToken("fb-token", "000000000000000", "4242", Collections.singleton("email"), null, null, null, null, null, null);
    // The Facebook SDK's callback is called directly with a built token for user 4242, as a
    // successful Facebook log-in would call it.
    new CreateAccountLoginCallback((CreateAccountFragment) current()).onSuccess(new LoginResult(facebook, Collections.singleton("email"), Collections.emptySet()));
    // The token from the sign-up is kept, so the wait below ends only when the Facebook session
    // replaces it.
    String registered = token();
    idleUntil(() -> !registered.equals(token()));
    // The Facebook account's username is built from its user id, 4242.
    assertEquals("facebook-4242", AdAnalytics.INSTANCE.getAppComponent().repository().user().getUsername());
  }

  @Test
  public void commentsListPostAndReplyOnTheServer() throws Exception {
    signInAsDemo();
    launch(null);
    tap("Night Drive", 0);
    // "Last Exit" appearing shows that the mixtape's tracks have loaded.
    idleUntil(() -> shows("Last Exit"));
    activity.findViewById(R.id.comment_button).performClick();
    // The two comments the server holds for mixtape 1 must be listed, each as "author: text".
    idleUntil(() -> shows("demo: Track 2 is the one.") && shows("demo: Great for late drives."));
    assertEquals(R.id.commentsFragment, destination());

    submit(R.id.comment_post, new int[] {R.id.comment_box}, "Lovely");
    idleUntil(() -> shows("demo: Lovely"));
    // Tapping a comment starts a reply to it, which shows the "Replying to demo" bar that
    // cancel_reply removes.
    tap("demo: Great for late drives.", 0);
    assertTrue(shows("Replying to demo"));
    activity.findViewById(R.id.cancel_reply).performClick();
    assertFalse(shows("Replying to demo"));
    tap("demo: Great for late drives.", 0);
    submit(R.id.comment_post, new int[] {R.id.comment_box}, "Agreed");
    idleUntil(() -> shows("demo: Agreed"));
    String stored = get("api/mixtapes/1/comments");
    // The server stored "Agreed" as a reply to comment 1, the one tapped, and "Lovely" with
    // reply_to 0 as a top-level comment. The stored JSON becomes the failure message.
    assertTrue(stored, stored.contains("\"text\":\"Agreed\",\"reply_to\":1,") && stored.contains("\"text\":\"Lovely\",\"reply_to\":0,"));
  }

  @Test
  public void myMusicShowsTheKeptMixtapesAndPlaylistsAndSortsThem() throws Exception {
    openLibrary();
    // The playlists tab shows "Road trip" next to a "New playlist" entry, and the mixtapes tab
    // shows the seeded mixtapes.
    idleUntil(() -> shows("Road trip") && shows("New playlist") && shows("Basement Tapes Vol. 2"));
    // Page 1 of the tab pager holds the mixtapes list, and its fragment's view is the RecyclerView
    // itself.
    RecyclerView mixtapes = (RecyclerView) ((FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.tab_viewpager)).getAdapter()).getItem(1).getView();
    idleUntil(() -> mixtapes.getChildCount() == 3);
    assertEquals("Night Drive", ((TextView) mixtapes.getChildAt(0).findViewById(R.id.mixtape_title)).getText().toString());

    // Picking the sort dialog's second option and confirming moves "Basement Tapes Vol. 2" to the
    // top and "Night Drive", which was first, to the last of the three rows.
    activity.findViewById(R.id.filter_button).performClick();
    AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
    shadowOf(sort).clickOnItem(1);
    sort.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals("Basement Tapes Vol. 2", ((TextView) mixtapes.getChildAt(0).findViewById(R.id.mixtape_title)).getText().toString());
    assertEquals("Night Drive", ((TextView) mixtapes.getChildAt(2).findViewById(R.id.mixtape_title)).getText().toString());
  }

  @Test
  public void saveAllKeepsTheMixtapeInMyMusicWhoseMixtapesTabOpensIt() throws Exception {
    signInAsDemo();
    installDownloadManager();
    launch(null);
    tap("Night Drive", 0);
    idleUntil(() -> shows("Last Exit"));
    // After the click on button_play, My music's mixtapes tab lists exactly this one mixtape, and
    // tapping it opens its detail screen again.
    activity.findViewById(R.id.button_play).performClick();
    menu(R.id.nav_library);
    RecyclerView mixtapes = (RecyclerView) ((FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.tab_viewpager)).getAdapter()).getItem(1).getView();
    idleUntil(() -> mixtapes.getChildCount() == 1);
    mixtapes.getChildAt(0).performClick();
    idleUntil(() -> shows("Last Exit"));
    assertEquals(R.id.detailFragment, destination());
  }

  @Test
  public void aPlaylistTracksSheetPlaysItStreamedOrSaved() throws Exception {
    // The saved copy of track 103 lies at Songs/1/103.mp3.
    File saved = saveTrack("Songs/1/103.mp3");
    // A bound AudioService lets playback really start, so the player shows; it is destroyed at the
    // end.
    ServiceController<AudioService> service = bindAudioService();
    openLibrary();
    tap("Road trip", 0);
    tap("Overpass", R.id.track_more);
    activity.findViewById(R.id.btPlayTrack).performClick();
    // Playing from a track's sheet starts the queue at that track and wraps round: Overpass, the
    // second track, gives 102, 103, 101 without shuffle.
    assertEquals(Arrays.asList(102, 103, 101), lastPlayed(false));
    idleUntil(activity::isPlayerShown);

    tap("Last Exit", R.id.track_more);
    activity.findViewById(R.id.btPlayTrack).performClick();
    assertEquals(Arrays.asList(103, 101, 102), lastPlayed(false));
    List<Intent> started = shadowOf(app).getAllStartedServices();
    Song first = (Song) started.get(started.size() - 1).getParcelableArrayExtra("songs")[0];
    // Track 103 has a saved file, so its song carries the file's plain path as its local Uri.
    assertEquals(Uri.parse(saved.getAbsolutePath()), first.getSongLocalUri());
    service.destroy();
  }

  @Test
  public void aPlaylistPlaysAllOrFromATrackFollowsAndRemovesATrack() throws Exception {
    ServiceController<AudioService> service = bindAudioService();
    TelneViaDatabase db = openLibrary();
    tap("Road trip", 0);
    idleUntil(() -> shows("Last Exit"));
    assertEquals(R.id.playlistFragment, destination());

    activity.findViewById(R.id.btPlay).performClick();
    // Play all keeps the list order in the intent and only flags shuffle.
    assertEquals(Arrays.asList(101, 102, 103), lastPlayed(true));
    tap("Overpass", 0);
    // Tapping a row plays from that row in the same wrapped order, without shuffle.
    assertEquals(Arrays.asList(102, 103, 101), lastPlayed(false));

    activity.findViewById(R.id.btPlaylistOptions).performClick();
    // Following shows the "Following" toast and marks the stored playlist as followed, which is
    // checked below.
    activity.findViewById(R.id.btFollowPlaylist).performClick();
    idleUntil(() -> "Following".equals(ShadowToast.getTextOfLatestToast()));
    RecyclerView tracks = activity.findViewById(R.id.tracksView);
    // Row 0 is Headlights, track 101, so removing it leaves 102 first.
    tracks.getChildAt(0).findViewById(R.id.track_more).performClick();
    activity.findViewById(R.id.btRemoveTrack).performClick();
    idleUntil(() -> tracks.getAdapter().getItemCount() == 2);
    // getAll holds only playlist 5, which openLibrary seeded.
    LocalPlaylist stored = inBackground(() -> db.getPlaylistDao().getAll().get(0));
    assertTrue(stored.isFavoritePlaylist());
    assertEquals(102, stored.getPlaylist().getTracks().get(0).getId());
    assertEquals(2, stored.getPlaylist().getTracks().size());
    service.destroy();
  }

  @Test
  public void theProfileTellsTheFreeSpaceMailsSupportAndRestoresTheOldLibrary() throws Exception {
    File old = new File(Environment.getExternalStorageDirectory(), "TelneVia/1/101.mp3");
    old.getParentFile().mkdirs();
    // A 40960-byte file in the old TelneVia folder on external storage, readable with the
    // permission granted below, makes an old library to migrate.
    Files.write(old.toPath(), new byte[40960]);
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    launch(null);
    // The profile is reached by navigating directly rather than through the bottom bar.
    Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.nav_profile);
    ShadowLooper.idleMainLooper();
    activity.findViewById(R.id.supportButton).performClick();
    // The support button starts a chooser, and its EXTRA_INTENT holds the mail intent.
    Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Uri.parse("mailto:"), mail.getData());
    assertEquals("support@musicapp.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

    // Robolectric's StatFs shadow counts 4096-byte blocks. Two free blocks are therefore 8192
    // bytes, shown as 0.008MB, which is less than the 40960 bytes to move. With 1024 blocks, or 4
    // MB, the dialog instead tells what the migration needs.
    ShadowStatFs.registerStats(app.getExternalFilesDir(null), 2, 2, 2);
    assertTrue(storageDialog().contains("Currently you have 0.008MB"));
    ShadowStatFs.registerStats(app.getExternalFilesDir(null), 1024, 1024, 1024);
    assertTrue(storageDialog().startsWith("The migration would require 0.0"));
    // Declining records migration_checked, yet the storage button still offers the dialog again.
    answer(DialogInterface.BUTTON_NEGATIVE);
    assertTrue(app.getSharedPreferences("TelneviaPrefs", 0).getBoolean("migration_checked", false));
    storageDialog();
    answer(DialogInterface.BUTTON_POSITIVE);
    // Accepting copies the old files under Songs in the external files dir and keeps mixtape 1,
    // named by the folder, as a favorite.
    toastSays("1 songs in your library");
    assertTrue(new File(app.getExternalFilesDir(null), "Songs/1/101.mp3").exists());
    TelneViaDatabase db = AdAnalytics.INSTANCE.getAppComponent().database();
    assertEquals("Night Drive", inBackground(() -> db.getFavoritesDao().getAll().get(0).getFavorite().getTitle()));
  }

  /** Taps the storage button and gives the message of the dialog it opens. */
  private String storageDialog() {
    activity.findViewById(R.id.storageButton).performClick();
    ShadowLooper.idleMainLooper();
    // The dialog's text sits in the platform's android.R.id.message view.
    return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
  }

  /**
   * These dialogs are AppCompat AlertDialogs, so the button is taken from that class, and idling
   * lets the click's work run.
   */
  private static void answer(int button) {
    ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void theMapPageLoadsInTheWebView() {
    launch(null);
    menu(R.id.findWeedFragment);
    WebView page = activity.findViewById(R.id.w_web_view);
    // The map page loads an address with the expected query prefix, and JavaScript is on.
    assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://cannabis-locator.example/?utm_medium=display"));
    assertTrue(page.getSettings().getJavaScriptEnabled());
  }

  @Test
  public void aPlaylistStreamsATrackWhoseSavedFileIsGone() throws Exception {
    File saved = saveTrack("Songs/1/103.mp3");
    ServiceController<AudioService> service = bindAudioService();
    openLibrary();
    tap("Road trip", 0);
    tap("Last Exit", 0);
    // The file exists at the first tap and is deleted before the second, so whether a saved copy
    // exists is checked again at each play.
    assertTrue(saved.delete());
    tap("Last Exit", 0);
    assertEquals(Arrays.asList(103, 101, 102), lastPlayed(false));
    List<Intent> started = shadowOf(app).getAllStartedServices();
    // With the file gone, track 103 carries no local Uri, so it streams.
    assertNull(((Song) started.get(started.size() - 1).getParcelableArrayExtra("songs")[0]).getSongLocalUri());
    service.destroy();
  }
}
