/*
 * Backs the user profile: it reports free external storage, copies songs from an older folder into
 * the app's own storage, and counts the songs now saved. The migration runs off the main thread
 * with loading shown, then posts a count message and migrationFinished; a failure posts its error
 * text to the same message LiveData through onError instead. markMigrationChecked stores a flag in
 * shared preferences, and cancelling sets it too.
 */
package viewmodel

import android.app.Application
import android.content.Context
import android.os.Environment
import android.os.StatFs
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.telnevia.mobile.data.model.LocalFavorite
import viewmodels.AppViewModel
import java.io.File

/**
 * Copies the songs an older version of the app kept in <external storage>/TelneVia into target, and keeps
 * each of their mixtapes (the folders are named by mixtape id); returns how many songs.
 */
suspend fun migrateOldLibrary(target: File, keep: suspend (mixtapeId: Int) -> Unit): Int {
    val old = File(Environment.getExternalStorageDirectory(), "TelneVia")
    var copied = 0
    // Each file keeps its relative path and replaces any file already there: old/12/a.mp3 becomes
    // target/12/a.mp3.
    old.walk().filter { it.isFile }.forEach {
        it.copyTo(File(target, it.relativeTo(old).path), overwrite = true)
        copied++
    }
    // Only top-level entries whose names parse as integers are kept as mixtapes; listFiles gives
    // null when the folder is missing, which orEmpty turns into no calls.
    old.listFiles().orEmpty().mapNotNull { it.name.toIntOrNull() }.forEach { keep(it) }
    return copied
}

/** The user profile: free space, and restoring the old library. */
class UserViewModel(application: Application) : AppViewModel(application) {
    /** The external storage the songs are saved on. */
    inner class Storage {
        /**
         * Available bytes divided twice by 1024: 5,242,880 bytes gives 5.0.
         */
        fun freeSpaceMegabytes(): Double =
            StatFs(getApplication<Application>().getExternalFilesDir(null)!!.path).availableBytes / 1024.0 / 1024.0
    }

    private val loading = MutableLiveData<Boolean>()
    private val message = MutableLiveData<String>()
    private val migrationFinished = MutableLiveData<Boolean>()
    private val prefs = application.getSharedPreferences("TelneviaPrefs", Context.MODE_PRIVATE)

    fun loading(): LiveData<Boolean> = loading
    fun message(): LiveData<String> = message
    fun migrationFinished(): LiveData<Boolean> = migrationFinished
    fun storage() = Storage()

    /**
     * apply writes the flag in the background, while the in-memory value changes at once.
     */
    fun markMigrationChecked() = prefs.edit().putBoolean(KEY_MIGRATION_CHECKED, true).apply()

    fun cancelMigration() {
        logEvent("migrate_cancelled")
        markMigrationChecked()
    }

    fun migrateLibrary(target: File) = launchIo(loading) {
        // Runs after every file is copied; each mixtape folder's id is fetched and stored as a
        // favorite, and one failed fetch stops the rest, so the message then shows the error
        // instead of a count.
        val copied = migrateOldLibrary(target) { database.getFavoritesDao().insert(LocalFavorite(it, repository.mixtape(it))) }
        message.postValue("$copied songs restored")
        migrationFinished.postValue(true)
    }

    /** Shows the library as it is after a migration. */
    fun reloadLibrary(context: Context) {
        // Counts every file under the songs folder of the app's external files, subfolders
        // included, without reading the database.
        val saved = File(context.getExternalFilesDir(null), util.SongHelper.SONGS).walk().count { it.isFile }
        message.value = "$saved songs in your library"
    }

    override fun onError(message: String) = this.message.postValue(message)

    private companion object {
        const val KEY_MIGRATION_CHECKED = "migration_checked"
    }
}
