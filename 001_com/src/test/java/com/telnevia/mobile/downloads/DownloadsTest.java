/*
 * Follows one finished download through the app: a DownloadManager request is enqueued under
 * Robolectric, its rows are stored, and the completion broadcast must schedule the downloads
 * service's job. The test then hands the download id to the service itself and polls the database
 * until the mixtape's status moves off 0, checking that both the status and the download row
 * record completion.
 */
package com.telnevia.mobile.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.Uri;
import com.telnevia.mobile.AppTestRunner;
import com.telnevia.mobile.data.database.TelneViaDatabase;
import com.telnevia.mobile.data.model.Download;
import com.telnevia.mobile.data.model.DownloadStatus;
import di.AppModule;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
public class DownloadsTest {
  private static final ExecutorService IO = Executors.newSingleThreadExecutor();

  private static <T> T inBackground(Callable<T> work) throws Exception {
    return IO.submit(work).get();
  }

  @Test
  public void aFinishedDownloadIsRecordedThroughReceiverServiceAndRepository() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    DownloadManager manager = app.getSystemService(DownloadManager.class);
    DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://localhost:8080/files/audio/a.mp3"));
    // This id ties together the database row, the broadcast extra and the service's intent.
    long id = manager.enqueue(request);
    TelneViaDatabase db = new AppModule().provideDatabase(app);
    inBackground(() -> {
      db.getDownloadDao().insert(new Download(id, 1, 101, false));
      // Status 0 for mixtape 1; the loop below waits for it to change.
      db.getDownloadStatusDao().insert(new DownloadStatus(1, 0, 1));
      return null;
    });
    // Marks the shadow request successful, so the download reads as finished.
    shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);

    app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        .setPackage(app.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    // Runs the main looper so the receiver handles the broadcast before the job is checked.
    ShadowLooper.idleMainLooper();
    // The completion broadcast must leave job 115 pending, bound to DownloadsService.
    assertEquals(DownloadsService.class.getName(),
        shadowOf(app.getSystemService(JobScheduler.class)).getPendingJob(115).getService().getClassName());

    // The system hands the enqueued work to the service; Robolectric keeps only the job, so the
    // work's intent is handed over here.
    DownloadsService service = Robolectric.setupService(DownloadsService.class);
    service.onHandleWork(new Intent().putExtra("download_id", id));
    // Polls every 10 ms, at most 200 times (about 2 seconds), because the result is written in the
    // background; the assert below fails if the status never changed.
    for (int i = 0; i < 200 && inBackground(() -> db.getDownloadStatusDao().get(1).getStatus()) == 0; i++) {
      Thread.sleep(10);
    }
    assertEquals(1, (int) inBackground(() -> db.getDownloadStatusDao().get(1).getStatus()));
    assertTrue(inBackground(() -> db.getDownloadDao().get(id).isCompleted()));
  }
}
