/*
 * Small screen pieces and navigation arguments. ToolbarFragment and BaseAuthFragment pass their
 * calls on to BaseFragment's toolbar and loading helpers. The argument classes move a section's id
 * and name, or a mixtape, into and out of a Bundle under fixed keys.
 */
package fragments

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.facebook.login.LoginResult
import com.telnevia.mobile.data.model.Item
import viewmodels.AuthViewModel

/** A screen with the layout's toolbar. */
open class ToolbarFragment : BaseFragment() {
    fun initializeToolbar(root: View, title: String) = setupToolbar(root, title)
}

/** The log-in and sign-up forms. */
abstract class BaseAuthFragment : BaseFragment() {
    /** Shows the form as busy (a request is out) or not. */
    fun setFormEnabled(isBusy: Boolean) = setLoading(isBusy)

    /** A Facebook sign-in: its access token signs in on the content server. */
    fun onFacebookLogin(result: LoginResult) {
        // The form is marked busy before the server request goes out, so setLoading receives true
        // here.
        setFormEnabled(true)
        // The view model is scoped to this fragment, so every Facebook sign-in from this screen
        // reaches the same instance.
        ViewModelProvider(this).get(AuthViewModel::class.java).loginWithFacebook(result.accessToken.token, result.accessToken.userId)
    }
}

/** CollectionSectionFragment's arguments: the section's id and name. */
class CollectionSectionFragmentArgs(val id: String, val name: String) {
    fun toBundle() = bundleOf("id" to id, "name" to name)

    companion object {
        // fromBundle throws a NullPointerException when "id" or "name" is missing, because both
        // reads use !!.
        @JvmStatic
        fun fromBundle(bundle: Bundle) = CollectionSectionFragmentArgs(bundle.getString("id")!!, bundle.getString("name")!!)
    }
}

/** CommentsFragment's argument: the mixtape. */
data class CommentsFragmentArgs(val mixtape: Item) {
    /**
     * The key "mixtape" must match the one the comments screen reads back.
     */
    fun toBundle() = Bundle().apply { putParcelable("mixtape", mixtape) }
}
