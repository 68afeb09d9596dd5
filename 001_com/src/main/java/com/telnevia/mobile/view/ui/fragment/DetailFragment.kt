/*
 * Shows one mixtape's detail screen: header texts, cover art, a sorted track list, and two bottom
 * sheets, one for mixtape actions and one for the track whose "more" button was tapped. The
 * mixtape comes either straight from the "mixtape" argument or is loaded by id through
 * PlaylistViewModel and delivered back through LiveDataBinder. bindMixtape fills the views, hands
 * the mixtape to the view model, subscribes the other streams and attaches click listeners that
 * call the public handlers by index. The lateinit fields mixtape, viewModel, the adapter and both
 * sheet behaviors are set by that binding, so handlers that touch them need it to have run first.
 */
package com.telnevia.mobile.view.ui.fragment

import adapter.SimpleTrackListAdapter
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.telnevia.mobile.R
import com.telnevia.mobile.data.model.Item
import com.telnevia.mobile.data.model.Playlist
import com.telnevia.mobile.data.model.Track
import com.telnevia.mobile.player.Song
import com.telnevia.mobile.view.ui.activity.MainActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import json.JsonBuilder
import state.DownloadStatus
import state.PlayingTrack
import state.SessionEvent
import ui.BaseFragment
import ui.DetailClickListener
import ui.DetailFragmentArgs
import ui.DetailObserver
import ui.LiveDataBinder
import ui.TrackOrderComparator
import util.ItemSongs
import viewmodel.PlaylistViewModel
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * The inflated root view is kept in a field and returned again by onCreateView, so the same view
 * hierarchy is reused across view lifecycles. Callbacks that may fire before binding check the
 * lateinit fields with isInitialized.
 */
class DetailFragment() : BaseFragment() {

    /**
     * Handed to the adapter, which calls it with the Track whose "more" button was tapped.
     */
    private val moreTrackClickCallback: (Track) -> Unit = ::onMoreTrackClicked
    /**
     * Set only in bindMixtape, where its tracks are also replaced by the sorted list, so adapter
     * positions index this sorted list.
     */
    private lateinit var mixtape: Item
    private lateinit var bottomMixtapeSheetBehavior: BottomSheetBehavior<View>
    private lateinit var bottomTrackSheetBehavior: BottomSheetBehavior<View>
    private lateinit var viewModel: PlaylistViewModel
    /**
     * The last track opened in the track sheet; every track-sheet action works on it, and it stays
     * null until the first "more" tap.
     */
    private var track: Track? = null
    private lateinit var simpleTrackListAdapter: SimpleTrackListAdapter
    /**
     * Handed to the adapter, which calls it with the tapped row's position in the sorted track
     * list.
     */
    private val trackClickCallback: (Int) -> Unit = ::onTrackClicked
    /**
     * Inflated once; later onCreateView calls return this same view instead of inflating a new
     * one.
     */
    private var rootView: View? = null
    /**
     * The view lifecycle owner that onMixtapeLoaded last bound to; compared against the current
     * owner to decide whether to bind again.
     */
    private var boundViewOwner: LifecycleOwner? = null

    /**
     * Logs the selection with the mixtape id, builds one Song per track and starts playback from
     * the tapped row. The third argument to createSong is true only when the track has a non-empty
     * localPath.
     */
    private fun onTrackClicked(position: Int) {
        val json = JsonBuilder()
        json.putNumber("mixtape_id", mixtape.id)
        viewModel.logEvent("select_song", true, Pair("extra_json", json.toString()))
        // The host is required to be MainActivity; the unchecked cast throws for any other host or
        // when detached.
        val mainActivity = activity as MainActivity
        val songs = ArrayList<Song>()
        for (track in mixtape.tracks) {
            if (track.localPath.isNullOrEmpty()) {
                songs.add(ItemSongs.createSong(mixtape, track, false))
            } else {
                songs.add(ItemSongs.createSong(mixtape, track, true))
            }
        }
        // Start the queue at the clicked track and wrap the earlier tracks to the end
        if (position != 0) {
            // With 5 songs and position 2, subList(2, 5) + subList(0, 2) gives the order 2, 3, 4,
            // 0, 1.
            mainActivity.startPlayback(
                (songs.subList(position, songs.lastIndex + 1) + songs.subList(0, position)).toTypedArray(),
                false,
                -1
            )
        } else {
            // Position 0 already starts at the first track, so the list is passed unchanged.
            mainActivity.startPlayback(songs.toTypedArray(), false, -1)
        }
        // Starting playback can show the player bar, so the list's bottom space is recomputed.
        updateListPadding()
    }

    /**
     * Remembers the track for the sheet actions, reports it to the view model, fills the track
     * sheet and expands it. The download label depends on whether a stored file for this track
     * exists.
     */
    private fun onMoreTrackClicked(track: Track) {
        this.track = track
        // The selected track is sent to the view model only when signed in, while setTrackCached
        // runs in both cases.
        if(!viewModel.isSignedOut()) {
            viewModel.setTrackSelected(track.trackId)
        }
        viewModel.setTrackCached(track.trackId)

        view!!.findViewById<ImageView>(R.id.trackImage).let { bg ->
            ItemSongs.loadCover(bg, mixtape.assets.medium, false)
        }

        view!!.findViewById<TextView>(R.id.m_song_sheet_title).text = mixtape.artists
        // Shows the raw playtime value through toString, with no formatting.
        view!!.findViewById<TextView>(R.id.sheet_sub_title).text = track.playtime.toString()

        // The download row is enabled only when the mixtape allows downloads; its label then
        // toggles between remove and add according to isCached.
        if(mixtape.isAllowDownloads) {
            view!!.findViewById<LinearLayout>(R.id.button_download).isEnabled = true

            if(ItemSongs.isCached(
                    track.trackId,mixtape.id,
                    requireContext()
                )) {
                view!!.findViewById<TextView>(R.id.button_download_label).text = "Remove from my library"
            } else {
                view!!.findViewById<TextView>(R.id.button_download_label).text = getString(R.string.add_to_library_caps)
            }
        } else {
            view!!.findViewById<TextView>(R.id.button_download_label).text = getString(R.string.not_available_offline_caps)
            view!!.findViewById<LinearLayout>(R.id.button_download).isEnabled = false
        }

        // Expanding fires trackBottomSheetCallback, which hides the player container.
        bottomTrackSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflating only on the first call keeps the already-bound views; this is why bindMixtape
        // guards the divider and onMixtapeLoaded tracks the lifecycle owner.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_detail,container,false)
        return rootView
    }

    /**
     * An expanded sheet has hidden the player container through its callback, so it is shown again
     * as the view goes away.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // when(true) runs the first branch whose condition holds. The isInitialized checks skip
        // behaviors that were never created because no mixtape was bound.
        when (true) {
            (::bottomMixtapeSheetBehavior.isInitialized &&
                    bottomMixtapeSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) -> {
                (activity as MainActivity).setPlayerContainerVisible(true)
            }
            (::bottomTrackSheetBehavior.isInitialized &&
                    bottomTrackSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) -> {
                (activity as MainActivity).setPlayerContainerVisible(true)
            }
            else -> {}
        }
    }

    /**
     * The view model may not exist yet if no argument produced a binding. Padding is refreshed
     * because the player may have appeared or gone while the screen was away.
     */
    override fun onResume() {
        super.onResume()
        if (::viewModel.isInitialized) {
            viewModel.onResume()
        }
        updateListPadding()
    }

    /**
     * A full "mixtape" argument is bound at once. A "mixtapeId" is loaded through the view model,
     * and with neither key the screen navigates back. Null arguments leave the view unbound.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        arguments?.let {
            when {
                it.containsKey("mixtape") -> {
                    val mixtape = DetailFragmentArgs.fromBundle(it).mixtape
                    bindMixtape(mixtape)
                }

                it.containsKey("mixtapeId") -> {
                    val mixtapeIdValue = it.getInt("mixtapeId")

                    // The fragment instance can outlive its view, so an existing view model is
                    // reused.
                    if(!::viewModel.isInitialized) {
                        viewModel = ViewModelProvider(this).get(PlaylistViewModel::class.java)
                    }

                    // The mixtape stream is observed under index 0, tied to this view's lifecycle,
                    // before the load is requested.
                    LiveDataBinder.bind(this, 0, viewModel.getMixtape(), viewLifecycleOwner)
                    viewModel.loadMixtape(mixtapeIdValue)
                }
                else -> findNavController().navigateUp()
            }
        }
    }

    // Adds or removes 50dp of bottom space for the player bar
    private fun updateListPadding() {
        // Does nothing while the fragment is detached.
        val currentActivity = activity ?: return
        // clipToPadding serves as the marker: false means the extra space is already in the
        // padding.
        if ((currentActivity as MainActivity).isPlayerShown()) {
            val recyclerView = view!!.findViewById<RecyclerView>(R.id.tracksView)
            if (recyclerView.clipToPadding) {
                // At 480 dpi, 480 / 160 × 50 = 150 px is added on top of the current bottom
                // padding.
                val bottom = recyclerView.context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT * 50.0f +
                        recyclerView.paddingBottom
                recyclerView.setPadding(
                    recyclerView.paddingStart,
                    recyclerView.paddingTop,
                    recyclerView.paddingEnd,
                    bottom.toInt()
                )
                // Marks the space as added, so a repeated call with the player shown adds nothing
                // more.
                recyclerView.clipToPadding = false
            }
        } else {
            val recyclerView = view!!.findViewById<RecyclerView>(R.id.tracksView)
            val paddingBottom = recyclerView.paddingBottom
            // Recomputes the same 50dp value, so the amount removed matches the amount added
            // earlier.
            val playerHeight = recyclerView.context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT * 50.0f
            recyclerView.setPadding(
                recyclerView.paddingStart,
                recyclerView.paddingTop,
                recyclerView.paddingEnd,
                if (paddingBottom >= playerHeight && !recyclerView.clipToPadding) paddingBottom - playerHeight.toInt() else paddingBottom
            )
            recyclerView.clipToPadding = true
        }
    }

    /**
     * Chooses the play button text from the mixtape flags. If downloads are allowed it shows "save
     * all"; if not, it shows a shop label when a purchase link exists, and otherwise a disabled
     * offline label.
     */
    private fun updatePlayButtons() {
        if(!mixtape.isAllowDownloads) {
            if(mixtape.purchaseLink.isNullOrBlank()) {
                view!!.findViewById<MaterialButton>(R.id.button_play).text = getString(R.string.not_available_offline_caps)
                view!!.findViewById<TextView>(R.id.play_button_label).text = getString(R.string.not_available_offline_caps)
                view!!.findViewById<MaterialButton>(R.id.button_play).isEnabled = false
            } else {
                view!!.findViewById<MaterialButton>(R.id.button_play).text = getString(R.string.shop_link)
                view!!.findViewById<TextView>(R.id.play_button_label).text = getString(R.string.shop_link)
            }
        } else {
            view!!.findViewById<MaterialButton>(R.id.button_play).text = getString(R.string.save_all_caps)
            view!!.findViewById<TextView>(R.id.play_button_label).text = getString(R.string.save_all_caps)
        }
    }

    /**
     * Requires bindMixtape to have run; reading an unset lateinit property throws.
     */
    fun getMixtapeId(): Int {
        return mixtape.id
    }

    private fun collapseMixtapeSheet() {
        // Collapsing before binding is a no-op instead of an access to an unset lateinit.
        if (::bottomMixtapeSheetBehavior.isInitialized) {
            bottomMixtapeSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    private fun collapseTrackSheet() {
        if (::bottomTrackSheetBehavior.isInitialized) {
            bottomTrackSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    /**
     * Downloads the mixtape when allowed, or otherwise opens its purchase link. Signed-out users
     * are logged and sent to login, and signed-in users get a download only when the system
     * downloads provider app is enabled.
     */
    private fun downloadMixtape() {
        if(mixtape.isAllowDownloads) {
            when (true) {
                (viewModel.isSignedOut()) -> {
                    val json = JsonBuilder()
                    json.putString("mixtape", mixtape.title)
                    viewModel.logEvent("download_mixtape", true, Pair("extra_json", json.toString()), Pair("extra", "signed_out"))
                    navigateToLogin(R.id.detailFragment)
                }
                else -> {
                    activity?.let {
                        // A null package manager or enabled flag counts as disabled, so the
                        // settings screen is opened instead of downloading.
                        val downloadState =
                            it.packageManager?.getApplicationInfo("com.android.providers.downloads", 0)?.enabled
                                ?: false
                        if(!downloadState) {
                            openDownloadsSettings()
                        } else {
                            viewModel.startDownload()
                        }
                    }
                }
            }
        } else {
            if(!mixtape.purchaseLink.isNullOrBlank()) {
                val context = requireContext()
                // A failure to start the view intent, for example when no app handles the link, is
                // logged and the screen stays as it was.
                try {
                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        setData(Uri.parse(mixtape.purchaseLink))
                    }
                    ContextCompat.startActivity(context, intent, null)
                } catch (e: Exception) {
                    Log.d("Telnevia","e",e)
                }
            }
        }
    }

    /**
     * Binds the views, the list, the view model, the streams and the listeners for one mixtape. It
     * runs again for each new view lifecycle on the same kept view, so each step has to tolerate a
     * second run.
     */
    private fun bindMixtape(item: Item) {
        this.mixtape = item

        view!!.findViewById<TextView>(R.id.list_item_mixtape_artist).text = item.artists

        view!!.findViewById<TextView>(R.id.detail_mixtape_text).text = item.title
        view!!.findViewById<TextView>(R.id.play_mixtape_text).text = item.title

        ItemSongs.loadCover(view!!.findViewById<View>(R.id.coverArt) as ImageView, item.assets.small, false)

        // The blurred copy skips the memory cache but is cached on disk with all strategies.
        view!!.findViewById<ImageView>(R.id.coverArtBlurred).let { bg ->
            Glide.with(bg.context).load(item.assets.small)
                .skipMemoryCache(true).transform(BlurTransformation(bg.context)).diskCacheStrategy(DiskCacheStrategy.ALL).into(bg)
        }

        val tracks = mixtape.tracks.sortedWith(TrackOrderComparator())
        // item and mixtape are the same object, so item.tracks below already holds the sorted list
        // and the adapter rows match mixtape.tracks.
        mixtape.tracks = tracks

        // Called after mixtape is set, since it reads that field's flags.
        updatePlayButtons()

        simpleTrackListAdapter = SimpleTrackListAdapter(
            item.tracks.toTypedArray(), item.artists, this.trackClickCallback, this.moreTrackClickCallback
        )
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.divider_simple)

        view!!.findViewById<RecyclerView>(R.id.tracksView).setLayoutManager(layoutManager)
        view!!.findViewById<RecyclerView>(R.id.tracksView).setHasFixedSize(true)
        view!!.findViewById<RecyclerView>(R.id.tracksView).adapter = simpleTrackListAdapter

        drawable?.let {
            dividerItemDecoration.setDrawable(drawable)
            // The kept view is bound again on each return to this screen, so its divider is added once.
            if (view!!.findViewById<RecyclerView>(R.id.tracksView).itemDecorationCount == 0)
                view!!.findViewById<RecyclerView>(R.id.tracksView).addItemDecoration(dividerItemDecoration)
        }

        // releaseDate is read as seconds and multiplied by 1000 for Date's milliseconds, then
        // formatted in the device time zone.
        view!!.findViewById<TextView>(R.id.subtitle_date).text = SimpleDateFormat("MM.dd.yyyy").apply {
            timeZone = TimeZone.getDefault()
        }.format(Date(item.releaseDate * 1000L))
        view!!.findViewById<TextView>(R.id.comments_number).text = ItemSongs.formatCount(item.pageViews)
        view!!.findViewById<TextView>(R.id.downloads_number).text = ItemSongs.formatCount(item.listens)

        // Created here only when onViewCreated did not already create it for the id path.
        if(!::viewModel.isInitialized) viewModel = ViewModelProvider(this).get(PlaylistViewModel::class.java)
        viewModel.setMixtape(mixtape)

        // The selection is logged only when a non-empty "source" argument was passed.
        arguments?.let { bundle ->
            bundle.getString("source")?.let { source ->
                if(source.isNotEmpty()) {
                    viewModel.logEvent("select_mixtape", true, Pair("extra", source))
                }
            }
        }

        // The mixtape id is set after setMixtape and before the streams below are subscribed.
        viewModel.setMixtapeId(item.id)

        // Each index tells LiveDataBinder which handler gets the stream's values; every
        // subscription ends with this view lifecycle.
        LiveDataBinder.bind(this, 1, viewModel.getPlayState(),                         viewLifecycleOwner)
        LiveDataBinder.bind(this, 5, viewModel.getSongs(),                             viewLifecycleOwner)
        LiveDataBinder.bind(this, 6, viewModel.getLibrary(),                           viewLifecycleOwner)
        LiveDataBinder.bind(this, 7, viewModel.getQueue(),                             viewLifecycleOwner)
        LiveDataBinder.bind(this, 8, viewModel.getPlaylists(),                         viewLifecycleOwner)
        LiveDataBinder.bind(this, 9, viewModel.getSession(),                           viewLifecycleOwner)
        LiveDataBinder.bind(this, 10, viewModel.getDownloads(),                        viewLifecycleOwner)
        LiveDataBinder.bind(this, 11, viewModel.getAppRepository().getTrackChanged(),  viewLifecycleOwner)
        LiveDataBinder.bind(this, 12, viewModel.getStatus(),                           viewLifecycleOwner)
        LiveDataBinder.bind(this, 13, viewModel.getMixtapeStatus(),                    viewLifecycleOwner)

        LiveDataBinder.bind(this, 2, viewModel.getLoading(),                           viewLifecycleOwner)
        LiveDataBinder.bind(this, 3, viewModel.getAppRepository().getError(),          viewLifecycleOwner)

        // Login state is observed directly with DetailObserver, using index 4.
        viewModel.getAppRepository().getLoggedIn().observe(viewLifecycleOwner, DetailObserver(this, 4))

        // The second DetailClickListener argument picks which public handler a tap calls.
        view!!.findViewById<ImageButton>(R.id.comment_button).setOnClickListener(DetailClickListener(this, 0))
        view!!.findViewById<ImageButton>(R.id.back_button).setOnClickListener(DetailClickListener(this, 1))
        view!!.findViewById<MaterialButton>(R.id.button_play).setOnClickListener(DetailClickListener(this, 2))
        view!!.findViewById<MaterialButton>(R.id.buttonRetry).setOnClickListener(DetailClickListener(this, 3))

        // The mixtape actions sheet; its callback hides or shows the player container and adjusts
        // padding.
        bottomMixtapeSheetBehavior = BottomSheetBehavior.from<View>(view!!.findViewById(R.id.bottomSheet))
        bottomMixtapeSheetBehavior.addBottomSheetCallback(bottomSheetCallback)

        view!!.findViewById<ImageView>(R.id.mixtapeImage).let { bg ->
            Glide.with(bg.context).load(mixtape.assets.large)
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(bg)
        }
        view!!.findViewById<TextView>(R.id.details_sheet_artist).text = mixtape.artists
        view!!.findViewById<TextView>(R.id.details_sheet_title).text = mixtape.title
        view!!.findViewById<LinearLayout>(R.id.button_details_download).setOnClickListener(DetailClickListener(this, 4))
        view!!.findViewById<LinearLayout>(R.id.button_details_library).setOnClickListener(DetailClickListener(this, 5))
        view!!.findViewById<LinearLayout>(R.id.button_share).setOnClickListener(DetailClickListener(this, 6))
        view!!.findViewById<LinearLayout>(R.id.button_add_to_playlist).setOnClickListener(DetailClickListener(this, 7))
        view!!.findViewById<LinearLayout>(R.id.button_comments).setOnClickListener(DetailClickListener(this, 8))

        // The per-track sheet opened by onMoreTrackClicked; its callback only toggles the player
        // container.
        bottomTrackSheetBehavior = BottomSheetBehavior.from<View>(view!!.findViewById(R.id.bottomTrackSheet))
        bottomTrackSheetBehavior.addBottomSheetCallback(trackBottomSheetCallback)
        view!!.findViewById<LinearLayout>(R.id.button_download).setOnClickListener(DetailClickListener(this, 9))
        view!!.findViewById<LinearLayout>(R.id.button_signup).setOnClickListener(DetailClickListener(this, 10))
        view!!.findViewById<LinearLayout>(R.id.button_close).setOnClickListener(DetailClickListener(this, 11))
        view!!.findViewById<LinearLayout>(R.id.button_track_action).setOnClickListener(DetailClickListener(this, 12))
    }

    /**
     * Navigates only while this fragment is the current destination, so a second tap after
     * navigation starts does nothing.
     */
    private fun showComments() {
        val currentDestination = findNavController().currentDestination
        currentDestination?.let { navDestination ->
            if(navDestination.id == R.id.detailFragment) {
                val action = DetailToCommentsAction(mixtape)
                viewModel.logEvent("tap_comments")
                view?.let {
                    // The sheet is collapsed before leaving so it is not left expanded with the
                    // player hidden.
                    bottomMixtapeSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    Navigation.findNavController(it).navigate(action)
                }
            }
        }
    }

    /**
     * isSingle picks the title and text template; both templates receive the mixtape's webUrl.
     */
    private fun shareMixtape(isSingle: Boolean) {
        val url = mixtape.webUrl
        val context: Context = requireContext()
        val intent = Intent(Intent.ACTION_SEND)

        val title : String = if (isSingle) {
            context.getString(R.string.share_track)
        } else {
            context.getString(R.string.share_mixtape)
        }

        val text = if (isSingle) {
            context.getString(
                R.string.share_mixtape_template,url
            )
        } else {
            context.getString(R.string.share_text_mixtape, url)
        }

        // Sent as plain text through a chooser, so the user picks the receiving app.
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, text)
        ContextCompat.startActivity(
            context,
            Intent.createChooser(intent, title),
            null
        )
    }

    // Click and LiveData handlers, dispatched by index from DetailClickListener, DetailObserver and LiveDataBinder

    fun onMixtapeSheetCloseClick(v: View) {
        collapseMixtapeSheet()
    }

    fun onCommentButtonClick(v: View) {
        showComments()
    }

    /**
     * The sheet collapses first; signed-out users go to login, and otherwise the track the view
     * model marked in onMoreTrackClicked is queued.
     */
    fun onTrackQueueClick(v: View) {
        collapseTrackSheet()
        if (viewModel.isSignedOut()) {
            navigateToLogin(R.id.detailFragment)
        } else if (track != null) {
            viewModel.addSelectedTrackToQueue()
        }
    }

    /**
     * Plays the track remembered by onMoreTrackClicked, with both extra arguments null.
     */
    fun onTrackPlayClick(v: View) {
        collapseTrackSheet()
        if (viewModel.isSignedOut()) {
            navigateToLogin(R.id.detailFragment)
        } else {
            val track = this.track
            if (track != null) {
                viewModel.playTrack(track, null, null)
            }
        }
    }

    /**
     * Highlights the playing row only when the adapter and mixtape are bound and the player is
     * shown. With track ids 7, 3, 9 and id 9 playing, row 2 is marked; an id not in the list
     * leaves the highlight unchanged.
     */
    fun onTrackChanged(playingTrack: PlayingTrack?) {
        if (playingTrack != null) {
            val mainActivity = activity as MainActivity?
            if (mainActivity != null) {
                if (::simpleTrackListAdapter.isInitialized && ::mixtape.isInitialized && mainActivity.isPlayerShown()) {
                    val tracks = mixtape.tracks
                    val track = tracks.firstOrNull { it.trackId == playingTrack.trackId } ?: return
                    simpleTrackListAdapter.setPlayingPosition(tracks.indexOf(track))
                }
            }
        }
    }

    /**
     * The created-playlist stream is subscribed under index 14 only after a true value.
     */
    fun onPlaylistCreated(isCreated: Boolean) {
        if (isCreated) {
            LiveDataBinder.bind(this, 14, viewModel.getCreatedPlaylist(), viewLifecycleOwner)
        }
    }

    /**
     * Download updates that arrive before the adapter exists are dropped.
     */
    fun onDownloadsChanged(downloads: List<*>) {
        if (::simpleTrackListAdapter.isInitialized) {
            simpleTrackListAdapter.setDownloads(downloads)
        }
    }

    /**
     * Toggles the mixtape sheet, refreshing its title first; it needs the behavior set by
     * bindMixtape.
     */
    fun onMoreClick(v: View) {
        view!!.findViewById<TextView>(R.id.details_sheet_title).text = mixtape.title
        if (bottomMixtapeSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
            bottomMixtapeSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            bottomMixtapeSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    fun onLoggedInChanged(isLoggedIn: Boolean) {
        if (isLoggedIn) {
            viewModel.onLoggedIn()
        }
    }

    /**
     * Updates the track sheet's download row: 0 disables it with a downloading label, 1 switches
     * to the remove label once the file exists, and -1 restores the row according to the mixtape's
     * download flag. Null or any other value changes nothing.
     */
    fun onTrackDownloadStatusChanged(status: Int?) {
        if (status == 0) {
            view!!.findViewById<LinearLayout>(R.id.button_download).isEnabled = false
            view!!.findViewById<TextView>(R.id.button_download_label).text = getString(R.string.downloading_caps)
        } else if (status == 1) {
            val track = this.track
            if (track != null) {
                val trackId = track.trackId
                val mixtapeId = mixtape.id
                val file = File(requireContext().getExternalFilesDir(null), "Songs")
                // For mixtape 12 and track 34 the file checked is <external
                // files>/Songs/12/34.mp3.
                if (File("${file.absolutePath}/$mixtapeId/$trackId.mp3").exists()) {
                    view!!.findViewById<TextView>(R.id.button_download_label).text = "Remove from my library"
                }
            }
        } else if (status == -1) {
            if (mixtape.isAllowDownloads) {
                view!!.findViewById<LinearLayout>(R.id.button_download).isEnabled = true
                view!!.findViewById<TextView>(R.id.button_download_label).text = getString(R.string.add_to_library_caps)
            } else {
                view!!.findViewById<TextView>(R.id.button_download_label).text = getString(R.string.not_available_offline_caps)
                view!!.findViewById<LinearLayout>(R.id.button_download).isEnabled = false
            }
        }
    }

    fun onTrackSheetCloseClick(v: View) {
        collapseTrackSheet()
    }

    /**
     * Receives the loaded mixtape and binds it once per view lifecycle.
     */
    fun onMixtapeLoaded(item: Item) {
        // Later emissions are ignored, so a reload does not bind the views a second time. A view
        // made again (back from comments) is bound again, as its observers went with the old one.
        if (boundViewOwner != viewLifecycleOwner) {
            boundViewOwner = viewLifecycleOwner
            bindMixtape(item)
        }
    }

    /**
     * Toggles local storage for the remembered track after collapsing the sheet; signed-out users
     * are sent to login.
     */
    fun onTrackDownloadClick(v: View) {
        collapseTrackSheet()
        if (viewModel.isSignedOut()) {
            navigateToLogin(R.id.detailFragment)
        } else {
            val track = this.track
            if (track != null) {
                val cached = ItemSongs.isCached(track.trackId, mixtape.id, requireContext())
                // A stored file with no recorded path gets its path filled in before the Song is
                // built.
                if (track.localPath.isNullOrEmpty() && cached) {
                    track.localPath = ItemSongs.getSongFile(requireContext(), mixtape.id, track.trackId).toString()
                }
                val song = ItemSongs.createSong(mixtape, track, cached)
                // A stored track is deleted, its row cleared and its path dropped, so a tap streams
                // it. Otherwise a download starts if the download manager is enabled.
                if (cached) {
                    viewModel.getSongStorage().delete(song)
                    simpleTrackListAdapter.removeDownload(song.id)
                    track.localPath = null
                } else {
                    activity?.let {
                        if (ItemSongs.isDownloadManagerEnabled(it)) {
                            viewModel.downloadSong(song)
                            // A new download also adds the track to the library playlist.
                            viewModel.addTrackToPlaylist(track, PlaylistViewModel.LIBRARY_ID)
                        } else {
                            openDownloadsSettings()
                        }
                    }
                }
            }
        }
    }

    /**
     * Exactly one track uses the single-track share text; an empty mixtape shares nothing.
     */
    fun onShareClick(v: View) {
        collapseMixtapeSheet()
        if (mixtape.tracks.isNotEmpty()) {
            if (mixtape.tracks.size == 1) {
                shareMixtape(true)
            } else {
                shareMixtape(false)
            }
        }
    }

    /**
     * Only requests the playlists; the picker dialog is shown by onPlaylistsLoaded.
     */
    fun onAddToPlaylistClick(v: View) {
        collapseMixtapeSheet()
        if (viewModel.isSignedOut()) {
            navigateToLogin(R.id.detailFragment)
        } else {
            viewModel.loadPlaylists()
        }
    }

    fun onPlaylistsLoaded(playlists: List<Playlist>) {
        // The chosen playlist is handled by onPlaylistSelected.
        showPlaylistDialog(playlists, viewModel, this::onPlaylistSelected)
    }

    /**
     * Signed-out users are sent to login instead of the comments screen.
     */
    fun onCommentsClick(v: View) {
        collapseMixtapeSheet()
        if (viewModel.isSignedOut()) {
            navigateToLogin(R.id.detailFragment)
        } else {
            showComments()
        }
    }

    /**
     * Updates the play and download buttons from the mixtape download status. 0 disables both, and
     * 1 either restores the normal buttons or marks the mixtape saved. Null values are only
     * logged.
     */
    fun onMixtapeDownloadStatusChanged(downloadStatus: DownloadStatus?) {
        Log.d("Telnevia", "Status: ${downloadStatus?.status}")
        if (downloadStatus != null) {
            when (downloadStatus.status) {
                0 -> {
                    view!!.findViewById<MaterialButton>(R.id.button_play).isEnabled = false
                    view!!.findViewById<LinearLayout>(R.id.button_details_download).isEnabled = false
                }
                1 -> {
                    // With 10 tracks, a count of 7 restores the normal buttons. A count of 10, or
                    // -2, marks the mixtape saved.
                    if (downloadStatus.downloadedCount != mixtape.tracks.size && downloadStatus.downloadedCount != -2) {
                        updatePlayButtons()
                    } else {
                        view!!.findViewById<MaterialButton>(R.id.button_play).isEnabled = false
                        view!!.findViewById<MaterialButton>(R.id.button_play).text = getString(R.string.saved_caps)
                        view!!.findViewById<LinearLayout>(R.id.button_details_download).isEnabled = false
                        view!!.findViewById<TextView>(R.id.play_button_label).text = getString(R.string.saved_caps)
                        val file = File(requireContext().getExternalFilesDir(null), "Songs")
                        for (track in mixtape.tracks) {
                            // Each track gets the path of its stored file, so later track lists
                            // pass true to createSong for it.
                            track.localPath = "${file.absolutePath}/${mixtape.id}/${track.trackId}.mp3"
                        }
                    }
                }
                else -> updatePlayButtons()
            }
        }
    }

    /**
     * Collapses the sheet before running the same flow as the play button.
     */
    fun onDetailsDownloadClick(v: View) {
        collapseMixtapeSheet()
        downloadMixtape()
    }

    /**
     * The play button runs the download or purchase flow, matching the labels set by
     * updatePlayButtons.
     */
    fun onPlayButtonClick(v: View) {
        downloadMixtape()
    }

    /**
     * Passes the session event straight to the view model.
     */
    fun onSessionChanged(event: SessionEvent?) {
        viewModel.updateSession(event)
    }

    /**
     * Adds the remembered track to the chosen playlist and closes the dialog; with no track
     * remembered, nothing happens and the dialog stays open.
     */
    private fun onPlaylistSelected(playlist: Playlist) {
        val track = this.track
        if (track != null) {
            viewModel.addTrackToPlaylist(track, playlist.id)
            viewModel.logEvent("add_to_playlist")
            val dialog = playlistDialog
            if (dialog != null) {
                dialog.dismiss()
                playlistDialog = null
            }
        }
    }

    /**
     * Hides the player container while the mixtape sheet is expanded and shows it when the sheet
     * collapses. Every state change recomputes the list's bottom space.
     */
    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(view: View, newState: Int) {
            when (newState) {
                BottomSheetBehavior.STATE_EXPANDED -> {
                    (activity as MainActivity).setPlayerContainerVisible(false)
                    updateListPadding()
                }
                BottomSheetBehavior.STATE_COLLAPSED -> {
                    (activity as MainActivity).setPlayerContainerVisible(true)
                    updateListPadding()
                }
                else -> {
                    updateListPadding()
                }
            }
        }

        override fun onSlide(v: View, slideOffset: Float) {}
    }

    /**
     * Toggles the player container for the track sheet's expanded and collapsed states only; other
     * states and padding are left alone.
     */
    private val trackBottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(view: View, newState: Int) {
            when (newState) {
                BottomSheetBehavior.STATE_EXPANDED -> (activity as MainActivity).setPlayerContainerVisible(
                    false
                )

                BottomSheetBehavior.STATE_COLLAPSED -> (activity as MainActivity).setPlayerContainerVisible(
                    true
                )
            }
        }

        override fun onSlide(v: View, slideOffset: Float) {}
    }
}
