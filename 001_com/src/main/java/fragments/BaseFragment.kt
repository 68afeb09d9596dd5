/*
 * Base class that screens extend for shared UI helpers: toolbar set-up, a loading indicator,
 * toasts and dialogs, sign-in navigation and a playlist chooser. The log-in helpers put parentId
 * and isComingFromLibrary into the arguments, and navigateBack takes the same pair to decide how
 * far to pop the back stack.
 */
package fragments

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.telnevia.mobile.R
import com.telnevia.mobile.data.model.Playlist
import com.telnevia.mobile.view.ui.fragment.PlaylistChooserCallback
import di.AppInjector
import playback.PlayerEvent
import viewmodel.MixtapeViewModel
import viewmodel.PlaylistViewModel

/** What the app's screens share: their toolbar, loading and messages, sign-in, the playlist chooser. */
open class BaseFragment : Fragment() {
    /** The playlist chooser while it is open. */
    var playlistDialog: Dialog? = null

    /** Titles the layout's toolbar (R.id.toolbar), whose back arrow goes up. */
    fun setupToolbar(root: View, title: String) {
        // A layout without R.id.toolbar skips all of this.
        root.findViewById<Toolbar>(R.id.toolbar)?.apply {
            this.title = title
            setNavigationIcon(R.drawable.ic_action_back)
            setNavigationContentDescription(R.string.back)
            setNavigationOnClickListener { findNavController().navigateUp() }
        }
    }

    /** Shows or hides the layout's progress bar (R.id.loading), if it has one. */
    fun showLoading(isLoading: Boolean) {
        // Before the view exists, or after it is destroyed, view is null and nothing happens.
        view?.findViewById<View>(R.id.loading)?.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    fun setLoading(isLoading: Boolean) = showLoading(isLoading)

    /**
     * requireContext throws IllegalStateException when the fragment is not attached, and that
     * holds for both toast helpers.
     */
    fun showError(message: String) = Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()

    fun showMessage(message: String) = Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()

    /** The player's state as the screens see it: a song that fails to play is told. */
    fun onPlaybackStateChanged(state: Any?) {
        // Any other state, or a value that is not an event, is ignored; an error without a message
        // shows the song's name instead.
        if (state is PlayerEvent.Error) showError(state.error.message ?: state.song.songName)
    }

    /** Opens the log-in screen, which comes back to parentDestId. */
    fun navigateToLogin(@IdRes parentDestId: Int) {
        findNavController().navigate(R.id.nav_login, bundleOf("isComingFromLibrary" to false, "parentId" to parentDestId))
    }

    /**
     * Leaves the log-in or sign-up screen for the screen it was opened from; a user still signed out who
     * came from the library (which would send them back here) goes to the screen before the library.
     */
    @Suppress("UNUSED_PARAMETER")
    fun navigateBack(result: String?, parentId: Int, isComingFromLibrary: Boolean) {
        val nav = findNavController()
        when {
            // This case is checked first, so a guest who came from the library never lands back on
            // it: popping with inclusive true removes nav_library as well.
            isComingFromLibrary && AppInjector.appComponent.repository().isSignedOut() -> nav.popBackStack(R.id.nav_library, true)
            // popBackStack returns false when parentId is not on the stack, and then the plain pop
            // below runs; a parentId of 0, as sent by showSignInPrompt when there is no current
            // destination, goes straight to that pop.
            parentId > 0 && nav.popBackStack(parentId, false) -> Unit
            else -> nav.popBackStack()
        }
    }

    /** The system's settings of its download manager, to turn it on. */
    fun openDownloadsSettings() {
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", "com.android.providers.downloads", null)))
    }

    /** Lets the user choose one of their playlists (the mixtape screen). */
    @Suppress("UNUSED_PARAMETER")
    fun showPlaylistDialog(playlists: List<Playlist>, viewModel: PlaylistViewModel, onChosen: (Playlist) -> Unit) =
        choosePlaylist(playlists, onChosen)

    /** The same for the playlist screen, whose view model takes the choice. */
    fun showPlaylistPicker(playlists: List<Playlist?>, viewModel: MixtapeViewModel, callback: PlaylistChooserCallback) =
        choosePlaylist(playlists.filterNotNull()) { callback.onChosen(it, viewModel) }

    /**
     * Titles and playlists come from the same list, so the tapped index picks the playlist whose
     * title was shown; showPlaylistPicker drops nulls before calling, which keeps the indexes in
     * line, and an empty list shows only the dialog title.
     */
    private fun choosePlaylist(playlists: List<Playlist>, onChosen: (Playlist) -> Unit) {
        playlistDialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.choose_playlist)
            .setItems(playlists.map { it.title }.toTypedArray()) { _, which -> onChosen(playlists[which]) }
            .show()
    }

    /** Asks a guest to sign in (promptId names what for); yes opens the log-in screen. */
    @Suppress("UNUSED_PARAMETER")
    fun showSignInPrompt(@IdRes promptId: Int) {
        // The current destination becomes the parent, so a finished log-in returns to this screen;
        // when no destination is known, 0 is passed.
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.sign_in_prompt)
            .setPositiveButton(R.string.sign_in) { _, _ -> navigateToLogin(findNavController().currentDestination?.id ?: 0) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /** Tells a user who cannot stream that a saved track plays offline. */
    fun showSubscriptionPrompt() {
        AlertDialog.Builder(requireContext()).setMessage(R.string.subscription_prompt).setPositiveButton(android.R.string.ok, null).show()
    }
}
