/*
 * Base class for the screen tests. Before each test it clears the view models' cached factory,
 * starts a ContentServer and writes its url into the app's server_url preference. After each test
 * it stops that server. Subclasses set state first (sign-in, saved files, the download manager, a
 * bound AudioService), because the activity reads that state as it starts. Then they call launch
 * and drive the UI with tap, find and shows. They wait with idleUntil, which moves the main
 * looper's clock forward while other threads run in real time.
 */
package com.telnevia.mobile.view.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import com.telnevia.mobile.AppTestRunner;
import com.telnevia.mobile.R;
import com.telnevia.mobile.player.AudioService;
import com.telnevia.mobile.view.ui.activity.MainActivity;
import com.telnevia.server.ContentServer;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The app's screens against the content server stand-in, started as the launcher starts the app. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public abstract class ScreenTest {
  protected final Application app = RuntimeEnvironment.getApplication();
  protected ContentServer server;
  protected MainActivity activity;

  @Before
  public void startServer() throws Exception {
    // Each test has its own Application: the view models' shared factory must not keep an earlier one.
    Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
    factory.setAccessible(true);
    // The field is static, so the receiver passed is null; with the field cleared, the next
    // factory request builds a new factory for this test's Application.
    factory.set(null, null);
    server = ContentServer.start(0);
    // commit rather than apply writes the preference synchronously, so it is in place before any
    // test launches the activity.
    app.getSharedPreferences("TelneviaPrefs", 0).edit().putString("server_url", server.url()).commit();
  }

  @After
  public void stopServer() {
    server.stop();
  }

  protected void launch(Intent intent) {
    // setup runs the activity through create, start, resume and becoming visible, so the activity
    // is on screen when launch returns.
    activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
  }

  /** The system's download manager, which SAVE ALL and a track's download need. */
  protected void installDownloadManager() {
    PackageInfo downloads = new PackageInfo();
    downloads.packageName = "com.android.providers.downloads";
    // Only the package name is set, which is enough for a package manager lookup of the downloads
    // provider to find it.
    shadowOf(app.getPackageManager()).installPackage(downloads);
  }

  /** The app's AudioService, created and handed to the activity's binds. */
  protected ServiceController<AudioService> bindAudioService() {
    ServiceController<AudioService> service = Robolectric.buildService(AudioService.class).create();
    // Every bind to AudioService's component receives this binder, so the activity talks to the
    // same service instance the test holds; the controller is returned so the test can destroy it.
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.get().onBind(new Intent()));
    return service;
  }

  /** A saved track's file (path under the app's files, e.g. Songs/1/103.mp3), one byte long. */
  protected File saveTrack(String path) throws IOException {
    File saved = new File(app.getExternalFilesDir(null), path);
    saved.getParentFile().mkdirs();
    // One byte is enough for the file to exist; the parent folders must be made first, or the
    // write throws.
    Files.write(saved.toPath(), new byte[1]);
    return saved;
  }

  protected void signIn() {
    // A stored session token makes the app start as a signed-in user; it is committed so the next
    // launch reads it.
    app.getSharedPreferences("TelneviaPrefs", 0).edit().putString("session_token", "token").commit();
  }

  /** Runs the main looper on its clock, and the other threads in real time, until done. */
  protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
    // Runs at most 1000 rounds of 10 ms of looper time plus 5 ms of real sleep: about 10 s on the
    // main looper's clock and 5 s of wall time before giving up.
    for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
      ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
      Thread.sleep(5);
    }
    // Fails the test if the condition still does not hold after the last round.
    assertTrue(done.getAsBoolean());
  }

  /** The shown view under root whose text is text, or null. */
  protected static TextView find(View root, String text) {
    // A view that is not visible hides its whole subtree, so the search stops there.
    if (root.getVisibility() != View.VISIBLE) return null;
    // contentEquals compares against any CharSequence, so styled text matches too; the first match
    // in depth-first order wins.
    if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
    for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
      TextView found = find(((ViewGroup) root).getChildAt(i), text);
      if (found != null) return found;
    }
    return null;
  }

  protected boolean shows(String text) {
    return find(activity.getWindow().getDecorView(), text) != null;
  }

  /** Taps the text's row, or the view of the given id in that row. */
  protected void tap(String text, int inRow) throws InterruptedException {
    idleUntil(() -> shows(text));
    // Walks up from the matched text. With inRow 0 it stops at the first ancestor that has a click
    // listener, so tap("Night Drive", 0) clicks the whole row. Otherwise it stops at the first
    // ancestor holding a view of that id, which is then clicked.
    View view = find(activity.getWindow().getDecorView(), text);
    while (inRow == 0 ? !view.hasOnClickListeners() : view.findViewById(inRow) == null) view = (View) view.getParent();
    (inRow == 0 ? view : view.findViewById(inRow)).performClick();
    // Runs what the click posted to the main thread before the test checks its effect.
    ShadowLooper.idleMainLooper();
  }

  protected int destination() {
    // Returns the id of the navigation destination currently shown in nav_host_fragment, which the
    // tests compare against R.id values.
    return Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId();
  }

  protected static <T> T inBackground(Callable<T> work) throws Exception {
    // Runs work on a fresh single-thread executor and blocks for its result, so database queries
    // stay off the main thread; an exception thrown in work comes back wrapped in
    // ExecutionException.
    return Executors.newSingleThreadExecutor().submit(work).get();
  }
}
