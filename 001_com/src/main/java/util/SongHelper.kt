/*
 * Helpers around songs. They cover where a saved song's file lives and whether it exists, how
 * mixtape and playlist tracks become Song objects, cover loading, reading a mixtape id from a web
 * address, and checks for a network connection and for the system downloader. The path that
 * getSongFile builds is the same one DownloadsRepository hands to DownloadManager, so the two must
 * change together.
 */
package util

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.telnevia.mobile.R
import com.telnevia.mobile.data.model.Item
import com.telnevia.mobile.data.model.PlaylistTrack
import com.telnevia.mobile.data.model.Track
import com.telnevia.mobile.player.Song
import java.io.File
import java.util.Locale

/** Songs and their files: a saved song lives at <external files>/Songs/<mixtapeId>/<songId>.mp3. */
object SongHelper {
    /**
     * The folder name that is also shared with DownloadsRepository's download path.
     */
    const val SONGS = "Songs"
    /**
     * The package whose enabled state isDownloadManagerEnabled reads.
     */
    private const val DOWNLOADS_PACKAGE = "com.android.providers.downloads"

    /**
     * The id in a mixtape's web address (the content server's web_url, .../mixtape/<id>[-title]),
     * or null when the address names no mixtape.
     */
    fun getMixtapeId(uri: Uri): String? {
        val segments = uri.pathSegments
        // Only the first "mixtape" segment counts.
        val at = segments.indexOf("mixtape")
        // A path that ends at "mixtape" has no id to read.
        if (at < 0 || at + 1 >= segments.size) return null
        // Only the leading digits are kept: /mixtape/123-title gives "123", and /mixtape/title
        // gives null.
        return segments[at + 1].takeWhile { it.isDigit() }.ifEmpty { null }
    }

    /** Shows the cover at url (a circle if asked), the placeholder art until it is there. */
    fun loadCover(imageView: ImageView, url: String?, circle: Boolean) {
        // The placeholder stays on screen until the image loads.
        val request = Glide.with(imageView).load(url).placeholder(R.drawable.default_album_art)
        (if (circle) request.apply(RequestOptions.circleCropTransform()) else request).into(imageView)
    }

    /**
     * The same folder and file name as the download destination, resolved under the app's external
     * files directory.
     */
    fun getSongFile(context: Context, mixtapeId: Int, songId: Int): File =
        File(context.getExternalFilesDir(null), "$SONGS/$mixtapeId/$songId.mp3")

    /**
     * Only checks that the file exists. Note the argument order: trackId then mixtapeId, the
     * reverse of getSongFile's.
     */
    fun isDownloaded(trackId: Int, mixtapeId: Int, context: Context): Boolean =
        getSongFile(context, mixtapeId, trackId).exists()

    /**
     * Answers exactly as isDownloaded does.
     */
    fun isCached(trackId: Int, mixtapeId: Int, context: Context): Boolean = isDownloaded(trackId, mixtapeId, context)

    /** The saved file of a song, or null when it is not saved. */
    fun localUri(context: Context, mixtapeId: Int, songId: Int): Uri? =
        getSongFile(context, mixtapeId, songId).takeIf { it.exists() }?.let { Uri.fromFile(it) }

    /** A mixtape's track as a song; local: it plays from its saved file. */
    fun createSong(item: Item, track: Track, local: Boolean): Song = Song(
        track.id, Uri.parse(track.mediaUrl),
        if (local) track.localPath?.let { Uri.fromFile(File(it)) } else null,
        track.title, item.artists, item.title, item.assets, track.playtime.toInt(), track.position,
        item.allowDownload, item.id
    )

    /** A playlist's track as a song; local: it plays from its saved file. */
    fun toSong(track: PlaylistTrack, local: Boolean): Song = Song(
        track.id, Uri.parse(track.mediaUrl),
        if (local) track.localPath?.let { Uri.fromFile(File(it)) } else null,
        track.title, track.artists, track.mixtapeTitle, track.assets, track.playtime.toInt(), track.position,
        track.allowDownloads, track.mixtapeId
    )

    /** Streaming needs a connection. */
    @Suppress("DEPRECATION")
    fun canStream(activity: Activity): Boolean =
        (activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

    /** Whether the system's download manager (which the user can turn off) is there and on. */
    fun isDownloadManagerEnabled(activity: Activity): Boolean = try {
        // Both conditions must hold: the service returns a DownloadManager, and the downloads
        // package is in its default or enabled state. Any disabled state gives false.
        activity.getSystemService(Context.DOWNLOAD_SERVICE) is DownloadManager &&
            activity.packageManager.getApplicationEnabledSetting(DOWNLOADS_PACKAGE).let {
                it == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || it == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            }
    } catch (e: IllegalArgumentException) {
        // getApplicationEnabledSetting throws IllegalArgumentException for a package that is not
        // installed, and that case counts as having no downloader.
        false
    }

    /** A song's key in a playlist: "<mixtapeId>/<songId>". */
    fun songKey(song: Song): String = "${song.mixtapeId}/${song.songId}"

    /** A count as the screens show it: 950, 1.2K, 3.4M. */
    fun formatCount(count: Long): String = when {
        // 1,234,567 gives 1.2M. Locale.US keeps a dot as the decimal mark in every locale.
        count >= 1_000_000 -> String.format(Locale.US, "%.1fM", count / 1_000_000.0)
        // 1,500 gives 1.5K, but 999,999 gives 1000.0K, because 999.999 rounds up at one decimal.
        count >= 1_000 -> String.format(Locale.US, "%.1fK", count / 1_000.0)
        else -> count.toString()
    }
}

/** The same helper under the name DetailFragment uses. */
typealias ItemSongs = SongHelper
