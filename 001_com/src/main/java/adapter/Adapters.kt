/*
 * Binds three kinds of list to RecyclerView rows: mixtape search results reuse CollectionAdapter
 * in its list-row form, recent search strings become plain text rows, and a mixtape's or
 * playlist's tracks become numbered track rows. Each adapter keeps its data, inflates one layout
 * per row and reports taps through the lambdas it was built with. SimpleTrackListAdapter also
 * keeps the playing row index and the set of saved track ids. The setters that change these redraw
 * every row, while addTrack and removeTrack notify only the one row they touch.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import adapters.CollectionAdapter
import adapters.RowHolder
import com.telnevia.mobile.R
import com.telnevia.mobile.data.model.Download
import com.telnevia.mobile.data.model.Item
import com.telnevia.mobile.data.model.PlaylistTrack
import com.telnevia.mobile.data.model.Track

/** Search results: mixtapes as list rows. */
class MixtapeListAdapter(mixtapes: Array<Item>, onClick: (Item) -> Unit) : CollectionAdapter(mixtapes, onClick, false)

/** The recent searches; a tap searches again. */
class RecentSearchListAdapter(
    private val searches: List<String>,
    private val onClick: (String) -> Unit
) : RecyclerView.Adapter<RowHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_text, parent, false))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        (holder.itemView as TextView).text = searches[position]
        // The click reads the list again at the position captured when this row was bound.
        holder.itemView.setOnClickListener { onClick(searches[position]) }
    }

    override fun getItemCount() = searches.size
}

/**
 * A mixtape's tracks (Track) or a playlist's (PlaylistTrack): a tap plays from that row, "more" opens
 * the track's sheet; the playing row is orange, a saved track is marked.
 */
class SimpleTrackListAdapter private constructor(
    private val tracks: MutableList<Any>,
    private val artists: String?,
    private val onClick: (Int) -> Unit,
    private val onMore: (Any) -> Unit
) : RecyclerView.Adapter<RowHolder>() {
    /**
     * Index of the highlighted row. A value of -1, which setPlayingSong passes when no track
     * matches, highlights none.
     */
    private var playingPosition = -1
    /**
     * Ids of saved tracks, checked against idOf of each row when it is bound.
     */
    private val saved = mutableSetOf<Int>()

    /**
     * The mixtape form: the array is copied into a new list, and one artists string is shown on
     * every row. onMore is wrapped so the caller gets the Track back, not Any.
     */
    constructor(tracks: Array<Track>, artists: String, onClick: (Int) -> Unit, onMore: (Track) -> Unit) :
        this(ArrayList<Any>(tracks.asList()), artists, onClick, { onMore(it as Track) })

    /**
     * The playlist form: artists is null, so each row shows the artists of its own PlaylistTrack.
     */
    constructor(tracks: List<PlaylistTrack>, onClick: (Int) -> Unit, onMore: (PlaylistTrack) -> Unit) :
        this(ArrayList<Any>(tracks), null, onClick, { onMore(it as PlaylistTrack) })

    /**
     * Any element that is neither a Track nor a PlaylistTrack throws ClassCastException here.
     */
    private fun idOf(track: Any) = if (track is Track) track.id else (track as PlaylistTrack).id

    fun setPlayingPosition(position: Int) {
        playingPosition = position
        notifyDataSetChanged()
    }

    /**
     * Example: row ids [7, 9, 12] with songId 9 give position 1, and an id not in the list gives
     * -1.
     */
    fun setPlayingSong(songId: Int) = setPlayingPosition(tracks.indexOfFirst { idOf(it) == songId })

    /** Marks the saved tracks (given as tracks, downloads or ids). */
    fun setDownloads(downloads: List<*>) {
        saved.clear()
        // Other element types are ignored, and a repeated id is stored once because saved is a
        // set.
        downloads.forEach {
            when (it) {
                is Track, is PlaylistTrack -> saved.add(idOf(it))
                is Download -> saved.add(it.trackId)
                is Int -> saved.add(it)
            }
        }
        notifyDataSetChanged()
    }

    fun removeDownload(songId: Int) {
        saved.remove(songId)
        notifyDataSetChanged()
    }

    fun addTrack(track: PlaylistTrack) {
        tracks.add(track)
        notifyItemInserted(tracks.size - 1)
    }

    fun removeTrack(track: PlaylistTrack) {
        // Only the first row with the same id is removed; if none matches, nothing changes.
        val at = tracks.indexOfFirst { idOf(it) == track.id }
        if (at >= 0) {
            tracks.removeAt(at)
            notifyItemRemoved(at)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_track, parent, false))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val track = tracks[position]
        val view = holder.itemView
        val title = view.findViewById<TextView>(R.id.track_title)
        title.text = if (track is Track) track.title else (track as PlaylistTrack).title
        title.setTextColor(ContextCompat.getColor(view.context, if (position == playingPosition) R.color.colorAccent else R.color.white))
        view.findViewById<TextView>(R.id.track_position).text = (position + 1).toString()
        // The cast is reached only when artists is null, which only the playlist constructor sets.
        view.findViewById<TextView>(R.id.track_artists).text = artists ?: (track as PlaylistTrack).artists
        view.findViewById<View>(R.id.track_saved).visibility = if (idOf(track) in saved) View.VISIBLE else View.GONE
        // The position is read from the holder at tap time, not at bind time, so the index stays
        // right after rows above it are inserted or removed.
        view.setOnClickListener { onClick(holder.adapterPosition) }
        view.findViewById<View>(R.id.track_more).setOnClickListener { onMore(track) }
    }

    override fun getItemCount() = tracks.size
}
