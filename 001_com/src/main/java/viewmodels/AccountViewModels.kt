/*
 * Two screen view models call the repository off the main thread and send any failure to their own
 * error LiveData by overriding onError. AuthViewModel checks input locally, then every sign-in
 * path goes through signIn, which saves the returned session before announcing the login.
 * CommentsViewModel fetches the whole comment list again after each post instead of adding the new
 * comment locally.
 */
package viewmodels

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.telnevia.mobile.data.model.Item
import data.SessionAnswer
import models.Comment
import playback.PlayerEvent
import requests.Registration

/** Log-in and sign-up against the content server; a session is kept by the repository. */
class AuthViewModel(application: Application) : AppViewModel(application) {
    private val loginState = MutableLiveData<Boolean>()
    private val errorState = MutableLiveData<String>()
    private val toastEvent = MutableLiveData<String>()
    /**
     * Set only after a successful sign-in, from the session's user rather than the typed text;
     * null until then.
     */
    private var email: String? = null

    fun loginState(): LiveData<Boolean> = loginState
    fun errorState(): LiveData<String> = errorState
    fun errorMessage(): LiveData<String> = repository.getError()
    fun toastEvent(): LiveData<String> = toastEvent
    fun playbackState(): LiveData<PlayerEvent> = repository.playerEvent

    /** The e-mail the user signed in or up with, for the screen they go back to. */
    fun getEmail(): String? = email
    /**
     * Gives the same e-mail as getEmail.
     */
    fun pendingResult(): String? = email

    @Suppress("UNUSED_PARAMETER")
    fun login(email: String, password: String, mergeLibrary: Boolean) {
        // A blank e-mail or an empty password posts an error and makes no call; a password of only
        // spaces still goes on, and the e-mail is trimmed.
        if (email.isBlank() || password.isEmpty()) return errorState.postValue("Enter your e-mail and password")
        signIn { repository.login(email.trim(), password) }
    }

    fun register(registration: Registration) {
        // Mismatched passwords stop here with an error; matching ones send only password1 with the
        // trimmed e-mail.
        if (registration.password1 != registration.password2) return errorState.postValue("The passwords differ")
        signIn { repository.register(registration.email.trim(), registration.password1) }
    }

    /** A Facebook sign-in (its access token and Facebook user id) signs in on the content server. */
    fun loginWithFacebook(accessToken: String, userId: String) = signIn { repository.facebookLogin(accessToken, userId) }

    /**
     * An exception from call or saveSession is caught by launchIo and reaches errorState through
     * onError, so loginState is posted only on success.
     */
    private fun signIn(call: suspend () -> SessionAnswer) = launchIo {
        val session = call()
        repository.saveSession(session)
        email = session.user.email
        toastEvent.postValue("Signed in as ${session.user.username}")
        loginState.postValue(true)
    }

    override fun onError(message: String) = errorState.postValue(message)
}

/** A mixtape's comments on the content server: listing, posting and replying (signed in). */
class CommentsViewModel(application: Application) : AppViewModel(application) {
    private val comments = MutableLiveData<List<Comment>>()
    private val isLoading = MutableLiveData<Boolean>()
    private val errorMessage = MutableLiveData<String>()
    private val scrollBottom = MutableLiveData<Boolean>()

    fun comments(): LiveData<List<Comment>> = comments
    fun isLoading(): LiveData<Boolean> = isLoading
    fun errorMessage(): LiveData<String> = errorMessage
    fun scrollBottom(): LiveData<Boolean> = scrollBottom
    fun playbackState(): LiveData<PlayerEvent> = repository.playerEvent

    fun loadMixtape(mixtape: Item) = launchIo(isLoading) { comments.postValue(repository.comments(mixtape.id)) }

    /** Posts the comment (a reply to replyToId when isReply), then shows the list with it. */
    fun submitComment(mixtapeId: Int, text: String, isReply: Boolean, replyToId: Long) = launchIo(isLoading) {
        // A comment that is not a reply sends 0 as the parent id; replyToId is used only when
        // isReply is true.
        repository.postComment(mixtapeId, text, if (isReply) replyToId else 0)
        comments.postValue(repository.comments(mixtapeId))
        // After a top-level comment the list is told to scroll to the bottom; after a reply false
        // is posted instead.
        scrollBottom.postValue(!isReply)
    }

    override fun onError(message: String) = errorMessage.postValue(message)
}
