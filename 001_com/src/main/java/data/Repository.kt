package data

import android.app.Application
import javax.inject.Inject
import javax.inject.Singleton

/** The app's access to the content server. */
@Singleton
class Repository @Inject constructor(private val application: Application) {
    private val api by lazy { ContentApi.create(application) }

    /** Counts one play of the track on the server. */
    suspend fun registerPlay(songId: Int) {
        api.registerPlay(songId)
    }
}
