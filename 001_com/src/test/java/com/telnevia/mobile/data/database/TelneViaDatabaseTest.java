/*
 * Exercises the app's Room database under Robolectric: the DAOs store and read back a favorite,
 * searches and a download; a hand-built version 8 file is opened and migrated to 12; and the
 * models parsed from JSON can be written by Java serialization. Every DAO call runs on one
 * background executor thread, because Room rejects queries on the main thread.
 */
package com.telnevia.mobile.data.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import com.telnevia.mobile.data.model.Download;
import com.telnevia.mobile.data.model.Item;
import com.telnevia.mobile.data.model.LocalFavorite;
import com.telnevia.mobile.data.model.Playlist;
import com.telnevia.mobile.data.model.UserSearches;
import di.AppModule;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.telnevia.mobile.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class TelneViaDatabaseTest {
  /**
   * A single thread, so a test's background steps run one after another in order.
   */
  private static final ExecutorService IO = Executors.newSingleThreadExecutor();
  private final Application app = RuntimeEnvironment.getApplication();

  /** Room refuses the main thread, as the app's callers do. */
  private static <T> T inBackground(Callable<T> work) throws Exception {
    // get blocks the test until the work is done and rethrows its failure wrapped in an
    // ExecutionException.
    return IO.submit(work).get();
  }

  @Test
  public void daosStoreAndRead() throws Exception {
    TelneViaDatabase db = new AppModule().provideDatabase(app);
    inBackground(() -> {
      // The favorite's mixtape is parsed from JSON through Converters.toItem, with one track whose
      // id is 71.
      db.getFavoritesDao().insert(new LocalFavorite(7, Converters.toItem("{\"id\":7,\"title\":\"Night Drive\",\"tracks\":[{\"id\":71,\"title\":\"Intro\"}]}")));
      // Both searches pass 0 as the id; the getRecent(1) check below expects the later one,
      // summer, back.
      db.getUserSearchesDao().insert(new UserSearches("drive", 0));
      db.getUserSearchesDao().insert(new UserSearches("summer", 0));
      db.getDownloadDao().insert(new Download(5L, 7, 71, false));
      // The download is stored incomplete and then marked done through markCompleted, which the
      // checks below read back.
      db.getDownloadDao().markCompleted(5L);
      return null;
    });
    LocalFavorite favorite = inBackground(() -> db.getFavoritesDao().getAll().get(0));
    assertEquals("Night Drive", favorite.getFavorite().getTitle());
    assertEquals(71, favorite.getFavorite().getTracks().get(0).getId());
    // getRecent(1) giving summer shows the most recent search comes first.
    assertEquals("summer", inBackground(() -> db.getUserSearchesDao().getRecent(1).get(0).getSearch()));
    assertTrue(inBackground(() -> db.getDownloadDao().get(5L).isCompleted()));
    // countCompleted(7) counts the finished downloads of mixtape 7, one here.
    assertEquals(1, (int) inBackground(() -> db.getDownloadDao().countCompleted(7)));
  }

  @Test
  public void migration8To12KeepsDataAndAddsTheNewTable() throws Exception {
    // Writes a version 8 schema straight into the file the module opens, so provideDatabase must
    // migrate it instead of creating a new one.
    SQLiteDatabase v8 = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(AppModule.DATABASE_NAME), null);
    v8.execSQL("CREATE TABLE `user` (`userAssets` TEXT NOT NULL, `email` TEXT NOT NULL, `id` INTEGER NOT NULL, `registrationDate` INTEGER NOT NULL, `username` TEXT NOT NULL, PRIMARY KEY(`id`))");
    v8.execSQL("CREATE TABLE `favorites` (`fId` INTEGER NOT NULL, `favorite` TEXT NOT NULL, PRIMARY KEY(`fId`))");
    v8.execSQL("CREATE TABLE `user_searches` (`search` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
    v8.execSQL("CREATE TABLE `downloads` (`downloadId` INTEGER NOT NULL, `mixtapeId` INTEGER NOT NULL, `trackId` INTEGER NOT NULL, `isCompleted` INTEGER NOT NULL, PRIMARY KEY(`downloadId`))");
    v8.execSQL("CREATE TABLE `download_status` (`mixtapeId` INTEGER NOT NULL, `status` INTEGER NOT NULL, PRIMARY KEY(`mixtapeId`))");
    v8.execSQL("CREATE TABLE `current_song` (`currentSongId` INTEGER NOT NULL, PRIMARY KEY(`currentSongId`))");
    v8.execSQL("CREATE TABLE room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
    v8.execSQL("INSERT INTO room_master_table (id,identity_hash) VALUES(42, 'version-8')");
    // One status row for mixtape 3, in a table that has no track-list size column yet.
    v8.execSQL("INSERT INTO download_status (mixtapeId, status) VALUES (?, ?)", new Object[] {3, 1});
    // setVersion stores the schema version in the file header, which is read when the database is
    // opened.
    v8.setVersion(8);
    v8.close();

    TelneViaDatabase db = new AppModule().provideDatabase(app);
    // The old row survives the migration and reads back with a track-list size of -2, a value it
    // never held before.
    assertEquals(-2, (int) inBackground(() -> db.getDownloadStatusDao().get(3).getTrackListSize()));
    // The playlists table did not exist at version 8; after migration it exists and is empty.
    assertEquals(0, (int) inBackground(() -> db.getPlaylistDao().getAll().size()));
    assertEquals(12, db.getOpenHelper().getReadableDatabase().getVersion());
  }

  @Test
  public void storedMixtapesAndPlaylistsAlsoWriteAsSerializable() throws Exception {
    String assets = "{\"cover_front\":\"s.png\",\"cover_front_large\":\"l.png\",\"cover_front_medium\":\"m.png\"}";
    Item item = Converters.toItem("{\"id\":7,\"title\":\"Night Drive\",\"assets\":" + assets + "}");
    Playlist playlist = Converters.toPlaylist("{\"id\":3,\"title\":\"Road\",\"assets\":{\"cover1\":\"1.png\","
        + "\"cover2\":\"2.png\",\"cover3\":\"3.png\",\"cover4\":\"4.png\"},\"tracks\":[{\"id\":71,\"assets\":" + assets + "}]}");
    // The test passes when writing both objects throws nothing; any non-Serializable object inside
    // them, in assets or tracks, would throw NotSerializableException.
    try (ObjectOutputStream out = new ObjectOutputStream(new ByteArrayOutputStream())) {
      out.writeObject(item);
      out.writeObject(playlist);
    }
  }
}
