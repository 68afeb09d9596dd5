/*
 * Wraps ContentApi calls one to one, so their HttpExceptions reach the caller. errorText turns
 * such a failure into the server's "error" text when the body is JSON that carries one, and into
 * the exception's message otherwise. Sign-in state lives in TelneviaPrefs: saveSession writes or
 * removes the token and the user JSON and posts loggedIn, and token, user and isSignedOut read
 * that state back. The LiveData fields are written with postValue, so any thread may set them.
 */
package data

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.telnevia.mobile.data.model.Item
import models.BrowseSection
import models.Comment
import playback.PlayerEvent
import retrofit2.HttpException
import state.PlayingTrack
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app's access to the content server, and the state the screens share: the session (its token
 * in TelneviaPrefs), the playing track and player state (MainActivity's observers post them), errors.
 */
@Singleton
class Repository @Inject constructor(private val application: Application) {
    /**
     * The client is built on first use and then kept, so the server address read at that moment
     * holds for the whole life of this Repository.
     */
    private val api by lazy { ContentApi.create(application) }
    private val prefs = application.getSharedPreferences(ContentApi.PREFS, Context.MODE_PRIVATE)
    private val trackChanged = MutableLiveData<PlayingTrack?>()
    private val error = MutableLiveData<String>()
    /**
     * Starts from whatever token is already saved, so a session survives app restarts.
     */
    private val loggedIn = MutableLiveData(token() != null)
    val playerEvent = MutableLiveData<PlayerEvent>()

    /** Counts one play of the track on the server. */
    suspend fun registerPlay(songId: Int) {
        // The returned play count is dropped.
        api.registerPlay(songId)
    }

    suspend fun sections(): List<BrowseSection> = api.sections()

    suspend fun sectionMixtapes(sectionId: String): List<Item> = api.sectionMixtapes(sectionId)

    suspend fun mixtape(mixtapeId: Int): Item = api.mixtape(mixtapeId)

    suspend fun search(text: String): List<Item> = api.search(text)

    suspend fun comments(mixtapeId: Int): List<Comment> = api.comments(mixtapeId)

    suspend fun postComment(mixtapeId: Int, text: String, replyTo: Long): Comment =
        api.postComment("Bearer ${token()}", mixtapeId, mapOf("text" to text, "reply_to" to replyTo))

    suspend fun login(email: String, password: String): SessionAnswer =
        api.login(mapOf("email" to email, "password" to password))

    suspend fun register(email: String, password: String): SessionAnswer =
        api.register(mapOf("email" to email, "password" to password))

    suspend fun facebookLogin(accessToken: String, userId: String): SessionAnswer =
        api.facebookLogin(mapOf("access_token" to accessToken, "user_id" to userId))

    /** Keeps the session of a login or registration; null signs out. */
    fun saveSession(session: SessionAnswer?) {
        // putString with null removes the key, so saveSession(null) clears both the token and the
        // user.
        prefs.edit().putString(KEY_TOKEN, session?.token)
            .putString(KEY_USER, session?.let { Gson().toJson(it.user) }).apply()
        // postValue delivers on the main thread later; if several posts come first, observers see
        // only the last one.
        loggedIn.postValue(session != null)
    }

    fun token(): String? = prefs.getString(KEY_TOKEN, null)

    /**
     * Gson writes and reads the SerializedName keys, so the saved JSON turns back into an equal
     * User.
     */
    fun user(): com.telnevia.mobile.data.model.User? =
        prefs.getString(KEY_USER, null)?.let { Gson().fromJson(it, com.telnevia.mobile.data.model.User::class.java) }

    fun isSignedOut(): Boolean = token() == null

    fun getTrackChanged(): LiveData<PlayingTrack?> = trackChanged

    fun setTrackChanged(track: PlayingTrack) = trackChanged.postValue(track)

    fun getError(): LiveData<String> = error

    fun getLoggedIn(): LiveData<Boolean> = loggedIn

    /**
     * This is the same LiveData as getLoggedIn, just as currentTrackLiveData is the same one as
     * getTrackChanged.
     */
    fun isLoggedIn(): LiveData<Boolean> = loggedIn

    fun currentTrackLiveData(): LiveData<PlayingTrack?> = trackChanged

    /** The server's error text for a failed call, or the failure's own message. */
    fun errorText(e: Exception): String = (e as? HttpException)?.response()?.errorBody()?.string()
        ?.let { runCatching { Gson().fromJson(it, Map::class.java)["error"] as? String }.getOrNull() }
        ?: e.message ?: e.toString()

    fun reportError(message: String) = error.postValue(message)

    companion object {
        const val KEY_TOKEN = "session_token"
        const val KEY_USER = "session_user"
    }
}
