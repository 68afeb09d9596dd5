package state

/** The track the player has moved to. */
data class PlayingTrack(val trackId: Int)

/** A mixtape's download status (status 0 while downloading, 1 when saved; downloadedCount its tracks). */
typealias DownloadStatus = com.telnevia.mobile.data.model.DownloadStatus

/** Whether a user is signed in, as the mixtape screen last saw it. */
data class SessionEvent(val isSignedIn: Boolean)
