package com.telnevia.mobile.view.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import androidx.fragment.app.Fragment;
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
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Log-in, sign-up, comments, the library, playlists, the profile and the map page. */
public class AccountScreensTest extends ScreenTest {
  private void menu(int item) {
    ((BottomNavigationView) activity.findViewById(R.id.bottom_nav_view)).setSelectedItemId(item);
    ShadowLooper.idleMainLooper();
  }

  private Fragment current() {
    return activity.getSupportFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager().getPrimaryNavigationFragment();
  }

  /** Fills in the fields and taps the button. */
  private void submit(int button, int[] fields, String... texts) {
    for (int i = 0; i < fields.length; i++) ((EditText) activity.findViewById(fields[i])).setText(texts[i]);
    ShadowToast.reset();
    activity.findViewById(button).performClick();
  }

  private void toastSays(String text) throws InterruptedException {
    idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
  }

  /** The content server's answer to a log-in with these credentials, or null if it refuses it. */
  private SessionAnswer serverLogin(String email, String password) throws Exception {
    HttpURLConnection http = (HttpURLConnection) new URL(server.url() + "api/login").openConnection();
    http.setDoOutput(true);
    try (OutputStream out = http.getOutputStream()) {
      out.write(("{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}").getBytes(StandardCharsets.UTF_8));
    }
    if (http.getResponseCode() != 200) return null;
    return new Gson().fromJson(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8), SessionAnswer.class);
  }

  private String token() {
    return app.getSharedPreferences("TelneviaPrefs", 0).getString("session_token", null);
  }

  @Test
  public void myMusicSendsAGuestToLogInWhichTellsWhatIsWrongOrGoesBackSignedIn() throws Exception {
    launch(null);
    menu(R.id.nav_library);
    assertEquals(R.id.nav_login, destination());
    int[] fields = {R.id.fragment_login_email_entry, R.id.fragment_login_password_entry};
    submit(R.id.fragment_login_enter, fields, "demo@example.com", "wrong");
    toastSays("Wrong e-mail or password");
    submit(R.id.fragment_login_enter, fields, "", "demo1234");
    toastSays("Enter your e-mail and password");
    assertNull(token());

    submit(R.id.fragment_login_enter, fields, "demo@example.com", "demo1234");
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
    int[] fields = {R.id.passwordText, R.id.newUsernameText, R.id.repeatPasswordText};
    submit(R.id.register_button, fields, "new@example.com", "secret1", "secret2");
    toastSays("The passwords differ");
    assertNull(serverLogin("new@example.com", "secret1"));

    submit(R.id.register_button, fields, "new@example.com", "secret1", "secret1");
    idleUntil(() -> token() != null);
    assertEquals("new", serverLogin("new@example.com", "secret1").getUser().getUsername());

    AccessToken facebook = new AccessToken("fb-token", "000000000000000", "4242", Collections.singleton("email"), null, null, null, null, null, null);
    new CreateAccountLoginCallback((CreateAccountFragment) current()).onSuccess(new LoginResult(facebook, Collections.singleton("email"), Collections.emptySet()));
    String registered = token();
    idleUntil(() -> !registered.equals(token()));
    assertEquals("facebook-4242", AdAnalytics.INSTANCE.getAppComponent().repository().user().getUsername());
  }
}
