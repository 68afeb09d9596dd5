package fragments

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.facebook.GraphRequest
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

    /** A Facebook sign-in: its e-mail, from Facebook, signs in on the content server. */
    fun onFacebookLogin(result: LoginResult) {
        setFormEnabled(true)
        val viewModel = ViewModelProvider(this).get(AuthViewModel::class.java)
        GraphRequest.newMeRequest(result.accessToken) { user, _ ->
            viewModel.loginWithFacebook(result.accessToken.token, user?.optString("email").orEmpty())
        }.apply { parameters = bundleOf("fields" to "email") }.executeAsync()
    }
}

/** CollectionSectionFragment's arguments: the section's id and name. */
class CollectionSectionFragmentArgs(val id: String, val name: String) {
    fun toBundle() = bundleOf("id" to id, "name" to name)

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = CollectionSectionFragmentArgs(bundle.getString("id")!!, bundle.getString("name")!!)
    }
}

/** CommentsFragment's argument: the mixtape. */
data class CommentsFragmentArgs(val mixtape: Item) {
    fun toBundle() = Bundle().apply { putParcelable("mixtape", mixtape) }
}
