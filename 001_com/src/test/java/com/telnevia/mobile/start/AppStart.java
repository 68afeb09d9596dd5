/*
 * Launches the app's launcher activity under Robolectric, backed by a ContentServer on a free
 * port, and lets it load for a while. It then prints every visible text on the first screen and
 * writes a PNG of it. start() does all of this as a single JUnit method. main() maps its two
 * optional arguments to the start.png and start.wait system properties, runs that method alone
 * with JUnitCore, and turns the result into the exit code.
 */
package com.telnevia.mobile.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.telnevia.mobile.AppTestRunner;
import com.telnevia.server.ContentServer;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as the launcher does, under Robolectric, against a content server stand-in started here:
 * prints the texts its first screen shows and saves a screenshot (PNG). Not a test: run it through
 * 001_com/app-start.sh [screenshot.png] [seconds to wait].
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
  @Test
  public void start() throws Exception {
    ContentServer server = ContentServer.start(0);
    Application app = RuntimeEnvironment.getApplication();
    app.getSharedPreferences("TelneviaPrefs", 0).edit().putString("server_url", server.url()).commit();
    System.out.println("Content server at " + server.url());
    // The package manager's launch intent names the activity that a launcher tap opens. setup
    // takes that activity through create, start and resume and makes it visible.
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(main, launch).setup().get();
    // The screen loads from the server and its covers come in: let the main thread and the others run.
    for (long waited = 0; waited < Long.getLong("start.wait", 4) * 1000; waited += 20) {
      // Each 20 ms step advances the main looper's clock and sleeps 20 ms in real time, so with
      // start.wait at its default of 4 the loop runs 200 steps.
      ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
      Thread.sleep(20);
    }
    View screen = activity.getWindow().getDecorView();
    List<String> texts = new ArrayList<>();
    collectTexts(screen, texts);
    System.out.println("The screen shows:");
    texts.forEach(text -> System.out.println("  " + text));
    // The qualifiers give a 360x640 dp screen at xhdpi, which is two pixels per dp, so a decor
    // view that fills the screen draws at 720x1280.
    Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(shot));
    String file = System.getProperty("start.png", "telnevia-start.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      // PNG is lossless, so the quality argument has no effect.
      shot.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screenshot (" + shot.getWidth() + "x" + shot.getHeight() + "): " + file);
    server.stop();
  }

  private static void collectTexts(View view, List<String> texts) {
    // An invisible or gone view is skipped together with all its children, so hidden texts are
    // never reported.
    if (view.getVisibility() != View.VISIBLE) return;
    // The walk goes depth-first in child order, and empty texts are left out.
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
  }

  public static void main(String[] args) {
    if (args.length > 0) System.setProperty("start.png", args[0]);
    if (args.length > 1) System.setProperty("start.wait", args[1]);
    // Request.method runs only start, under the runner named in @RunWith.
    Result result = new JUnitCore().run(Request.method(AppStart.class, "start"));
    result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
    System.exit(result.wasSuccessful() ? 0 : 1);
  }
}
