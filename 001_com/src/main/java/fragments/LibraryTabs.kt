/*
 * The two tab pages of My music, each a bare RecyclerView. A tab may get its data before its view
 * exists, so the setters store the data and onViewCreated applies it again. Taps navigate with the
 * parent fragment's NavController, because the tabs sit inside another fragment.
 */
package fragments

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.MixtapeListAdapter
import adapter.RecentSearchListAdapter
import com.telnevia.mobile.R
import com.telnevia.mobile.data.model.Playlist
import com.telnevia.mobile.view.ui.fragment.MixtapeDirections
import com.telnevia.mobile.view.ui.fragment.MyMusicFragment
import com.telnevia.mobile.view.ui.fragment.Preset

/** A tab of My music: one list. */
abstract class LibraryTab : Fragment() {
    /**
     * Null before onCreateView and after the view is destroyed.
     */
    protected val list get() = view as RecyclerView?

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply { layoutManager = LinearLayoutManager(inflater.context) }
}

/** The MIXTAPES tab: the mixtapes the user keeps; a tap opens one. */
class MixtapesFragment : LibraryTab() {
    private var favorites: List<Preset> = emptyList()

    fun setFavorites(favorites: List<Preset>) {
        this.favorites = favorites
        list?.adapter = MixtapeListAdapter(favorites.map { it.favorite }.toTypedArray()) {
            // requireParentFragment throws if this tab is not nested in another fragment.
            requireParentFragment().findNavController().navigate(MixtapeDirections(it, "Library"))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = setFavorites(favorites)
}

/** The PLAYLISTS tab: a "new playlist" row, then the user's playlists; a tap opens one. */
class PlaylistsFragment : LibraryTab() {
    private var playlists: List<Playlist> = emptyList()

    fun setPlaylists(playlists: List<Playlist>) {
        this.playlists = playlists
        // Without a view the playlists are only stored, to be shown when onViewCreated runs.
        val list = list ?: return
        // Row 0 is the new-playlist entry, so row n shows playlists[n - 1]: with playlists A and
        // B, the rows are the new-playlist entry, then A, then B.
        val rows = listOf(getString(R.string.new_playlist)) + playlists.map { it.title }
        list.adapter = RecentSearchListAdapter(rows) { title ->
            val at = rows.indexOf(title)
            if (at == 0) askName() else requireParentFragment().findNavController()
                .navigate(R.id.playlistFragment, Bundle().apply { putParcelable("playlist", playlists[at - 1]) })
        }
    }

    private fun askName() {
        val name = EditText(requireContext())
        // The typed text is passed as it is, empty included; the parent must be a MyMusicFragment,
        // or the cast throws.
        AlertDialog.Builder(requireContext()).setTitle(R.string.new_playlist).setView(name)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                (requireParentFragment() as MyMusicFragment).createPlaylist(name.text.toString())
            }.setNegativeButton(R.string.cancel, null).show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = setPlaylists(playlists)
}
