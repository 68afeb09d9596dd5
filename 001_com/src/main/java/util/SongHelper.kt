package util

import android.net.Uri

object SongHelper {
    /**
     * The id in a mixtape's web address (the content server's web_url, .../mixtape/<id>[-title]),
     * or null when the address names no mixtape.
     */
    fun getMixtapeId(uri: Uri): String? {
        val segments = uri.pathSegments
        val at = segments.indexOf("mixtape")
        if (at < 0 || at + 1 >= segments.size) return null
        return segments[at + 1].takeWhile { it.isDigit() }.ifEmpty { null }
    }
}
