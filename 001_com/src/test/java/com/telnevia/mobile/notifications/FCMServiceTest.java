/*
 * Checks what FCMService does with an incoming Firebase message: the notification it posts and the
 * intent that a tap on it would launch. notifyAndTap builds a RemoteMessage from a Bundle of
 * notification and data keys and hands it to onMessageReceived. It then reads back notification 0
 * through Robolectric's NotificationManager shadow and returns the intent saved in its content
 * PendingIntent. Both tests call the service directly on an instance that Robolectric sets up.
 */
package com.telnevia.mobile.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import com.google.firebase.messaging.RemoteMessage;
import com.telnevia.mobile.AppTestRunner;
import com.telnevia.mobile.R;
import com.telnevia.mobile.view.ui.activity.MainActivity;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
public class FCMServiceTest {
  private static Intent notifyAndTap(FCMService service, String link) {
    Bundle message = new Bundle();
    message.putString("gcm.n.e", "1");
    message.putString("gcm.n.title", "New mixtape");
    message.putString("gcm.n.body", "Night Drive is out");
    // "note" is a data entry that holds no link, so only the "link" key can decide where a tap
    // goes.
    message.putString("note", "no link here");
    if (link != null) message.putString("link", link);
    service.onMessageReceived(new RemoteMessage(message));
    // Each call reads notification 0, so a second message in the same test is read from the same
    // slot the first one used.
    Notification notification = shadowOf(service.getSystemService(NotificationManager.class)).getNotification(0);
    assertEquals("New mixtape", notification.extras.getString(Notification.EXTRA_TITLE));
    // getSavedIntent gives the intent wrapped by the PendingIntent, which is the one a tap would
    // start.
    return shadowOf(notification.contentIntent).getSavedIntent();
  }

  @Test
  public void aMessageOpensItsMixtapeOrElseTheApp() {
    FCMService service = Robolectric.setupService(FCMService.class);
    Intent tap = notifyAndTap(service, "http://localhost:8080/mixtape/7-night-drive");
    assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    // The last id in the deep-link destination list is where the tap lands, and mixtapeId 7 is the
    // leading number of "7-night-drive".
    int[] destinations = tap.getIntArrayExtra("android-support-nav:controller:deepLinkIds");
    assertEquals(R.id.detailFragment, destinations[destinations.length - 1]);
    assertEquals(7, tap.getBundleExtra("android-support-nav:controller:deepLinkExtras").getInt("mixtapeId"));

    // A link with no mixtape in its path still opens MainActivity, but it carries no deep-link
    // extras.
    tap = notifyAndTap(service, "http://localhost:8080/search");
    assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    assertFalse(tap.hasExtra("android-support-nav:controller:deepLinkIds"));
  }

  @Test
  public void aPictureThatCannotLoadLeavesTheNotificationWithoutIt() throws Exception {
    FCMService service = Robolectric.setupService(FCMService.class);
    Bundle message = new Bundle();
    message.putString("gcm.n.e", "1");
    message.putString("gcm.n.title", "New mixtape");
    // Nothing listens on port 1, so the picture load fails.
    message.putString("gcm.n.image", "http://localhost:1/covers/7.png");
    // Firebase hands messages to the service off the main thread, where the picture's load may block.
    Future<?> received = Executors.newSingleThreadExecutor().submit(() -> service.onMessageReceived(new RemoteMessage(message)));
    // Each round runs 10 ms on the main looper's clock and sleeps 5 ms in real time, for up to
    // 1000 rounds, so any main-thread work the load posts can run while the worker waits.
    for (int i = 0; i < 1000 && !received.isDone(); i++) {
      ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
      Thread.sleep(5);
    }
    // get rethrows whatever onMessageReceived threw, so a crash during the failed load fails the
    // test here.
    received.get();
    Notification notification = shadowOf(service.getSystemService(NotificationManager.class)).getNotification(0);
    assertEquals("New mixtape", notification.extras.getString(Notification.EXTRA_TITLE));
  }
}
