/*
 * Holds the shared row holder and the adapters for browse sections, mixtape cards, comments and
 * the my-music tabs. BrowseAdapter binds one section per row and gives each section a nested
 * RecyclerView backed by a fresh CollectionAdapter. Its mode chooses a horizontal row of cards or
 * a vertical list, and the flag it hands to CollectionAdapter picks the matching layout.
 * CommentsAdapter shows each comment as one text line whose start padding depends on its mode. The
 * mode setters only store the value, so a change shows on rows bound after it.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telnevia.mobile.R
import com.telnevia.mobile.data.model.Item
import models.BrowseSection
import models.Comment
import util.SongHelper

/** A row's views. */
class RowHolder(view: View) : RecyclerView.ViewHolder(view)

/** The browse sections, each with its name, "see all", and its mixtapes. */
class BrowseAdapter(
    private val sections: Array<BrowseSection>,
    private val onSeeAll: (id: String, category: String) -> Unit,
    private val onMixtapeClick: (Item) -> Unit
) : RecyclerView.Adapter<RowHolder>() {
    /**
     * Starts as MODE_CAROUSEL, so sections appear as horizontal cards until another mode is set.
     */
    private var mode = MODE_CAROUSEL

    /** MODE_CAROUSEL: a section's mixtapes are cards in a row; otherwise list rows. */
    fun setAdapterMode(mode: Int) {
        this.mode = mode
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_browse_section, parent, false))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val section = sections[position]
        val carousel = mode == MODE_CAROUSEL
        holder.itemView.findViewById<TextView>(R.id.section_name).text = section.name
        holder.itemView.findViewById<View>(R.id.section_see_all).setOnClickListener { onSeeAll(section.id, section.name) }
        holder.itemView.findViewById<RecyclerView>(R.id.section_mixtapes).apply {
            // A new layout manager and adapter are made on every bind, so a recycled row never
            // keeps the previous section's mixtapes. Example: any mode other than 2 gives a
            // vertical list of item_mixtape_row rows.
            layoutManager = LinearLayoutManager(context, if (carousel) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL, false)
            // The carousel flag is passed as isUpcoming, which makes CollectionAdapter inflate the
            // card layout.
            adapter = CollectionAdapter(section.mixtapes.toTypedArray(), onMixtapeClick, carousel)
        }
    }

    override fun getItemCount() = sections.size

    companion object {
        const val MODE_CAROUSEL = 2
    }
}

/** Mixtapes as cards (the upcoming section's grid, a browse row) or as list rows. */
open class CollectionAdapter(
    private val mixtapes: Array<Item>,
    private val onClick: (Item) -> Unit,
    private val isUpcoming: Boolean
) : RecyclerView.Adapter<RowHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RowHolder(
        LayoutInflater.from(parent.context).inflate(if (isUpcoming) R.layout.item_mixtape else R.layout.item_mixtape_row, parent, false)
    )

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val mixtape = mixtapes[position]
        holder.itemView.findViewById<TextView>(R.id.mixtape_title).text = mixtape.title
        holder.itemView.findViewById<TextView>(R.id.mixtape_artists).text = mixtape.artists
        SongHelper.loadCover(holder.itemView.findViewById<ImageView>(R.id.mixtape_cover), mixtape.assets.medium, false)
        holder.itemView.setOnClickListener { onClick(mixtape) }
    }

    override fun getItemCount() = mixtapes.size
}

/** A mixtape's comments, newest first; a tap on one replies to it. */
class CommentsAdapter(
    private val comments: MutableList<Comment>,
    private val onReply: (Comment) -> Unit
) : RecyclerView.Adapter<RowHolder>() {
    /**
     * 0 is not MODE_THREADED, so replies start without an indent.
     */
    private var mode = 0

    /** MODE_THREADED: replies are indented. */
    fun setAdapterMode(mode: Int) {
        this.mode = mode
    }

    /**
     * Replaces, in place, the contents of the list passed to the constructor, then redraws every
     * row.
     */
    fun submit(list: List<Comment>) {
        comments.clear()
        comments.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_text, parent, false))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val comment = comments[position]
        (holder.itemView as TextView).apply {
            text = "${comment.author}: ${comment.text}"
            // A comment counts as a reply when replyTo is non-zero, and the indent is in dp.
            // Example: at density 2.0 a threaded reply gets 96 px of start padding and every other
            // row gets 32 px.
            val indent = if (mode == MODE_THREADED && comment.replyTo != 0L) 48 else 16
            setPaddingRelative((indent * resources.displayMetrics.density).toInt(), paddingTop, paddingEnd, paddingBottom)
            setOnClickListener { onReply(comment) }
        }
    }

    override fun getItemCount() = comments.size

    companion object {
        const val MODE_THREADED = 2
    }
}

/** My music's tabs. */
class MusicPagerAdapter(manager: FragmentManager) :
    FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * Pairs of fragment and tab title; the index in this list is both the page index and the title
     * index.
     */
    private val fragments = mutableListOf<Pair<Fragment, String>>()

    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment to title)
        // Tells the pager that the page count changed, so the new tab appears.
        notifyDataSetChanged()
    }

    /**
     * Returns the stored instance. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the current
     * page's fragment reaches the resumed state.
     */
    override fun getItem(position: Int): Fragment = fragments[position].first

    override fun getCount() = fragments.size

    override fun getPageTitle(position: Int): CharSequence = fragments[position].second
}
