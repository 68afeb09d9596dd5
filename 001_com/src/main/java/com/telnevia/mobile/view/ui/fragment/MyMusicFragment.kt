/*
 * Shows the user's music library as a two-page pager of playlists and mixtapes, driven by a
 * fragment-scoped LibraryViewModel. onViewCreated gets the view model and observes downloads,
 * playlists, favorites, profile URL and login state. Each observer either passes the data back to
 * the view model or to the matching child fragment in the pager adapter, and the pager is built on
 * whichever data arrives first. Login state decides the setup: when logged in, the tabs, search
 * field and network-dependent loading are wired up; when logged out, the user is sent to the login
 * screen. The sort dialog and the profile image send further actions through the view model and
 * the navigation controller, and the view model is released when the view is destroyed.
 */
package com.telnevia.mobile.view.ui.fragment

import adapters.MusicPagerAdapter
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.LightingColorFilter
import android.graphics.PorterDuff
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.telnevia.mobile.R
import com.telnevia.mobile.data.model.Playlist
import com.telnevia.mobile.data.model.Track
import com.google.android.material.tabs.TabLayout
import fragments.BaseFragment
import fragments.MixtapesFragment
import fragments.PlaylistsFragment
import viewmodels.LibraryViewModel

class MyMusicFragment : BaseFragment() {

    /**
     * Assigned in onViewCreated and read by every callback below; because it is lateinit,
     * onDestroyView checks isInitialized before calling release.
     */
    private lateinit var viewModel: LibraryViewModel

    /**
     * Created at most once by setupPager and kept for the fragment's lifetime, so it outlives a
     * destroyed view; both list observers touch it only after the isInitialized check.
     */
    private lateinit var adapter: MusicPagerAdapter

    companion object {
        const val INITIAL_TAB_INDEX = 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.music_fragment, container, false)
    }

    /**
     * Hides the soft keyboard each time the fragment pauses, using the root view's window token,
     * and only when a view exists.
     */
    override fun onPause() {
        super.onPause()
        view?.let {
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (this::viewModel.isInitialized) viewModel.release()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // ViewModelProvider(this) scopes the view model to this fragment rather than to its
        // activity.
        viewModel = ViewModelProvider(this).get(LibraryViewModel::class.java)

        // Observers are bound to the view lifecycle owner, so they stop delivering after
        // onDestroyView and their requireView calls run only while a view exists.
        viewModel.getDownloads().observe(getViewLifecycleOwner(), this::onDownloadsChanged)
        viewModel.getPlaylists().observe(getViewLifecycleOwner(), this::onPlaylistsChanged)
        viewModel.getFavorites().observe(getViewLifecycleOwner(), this::onFavoritesChanged)
        viewModel.getProfileUrl().observe(getViewLifecycleOwner(), this::onProfileImageChanged)
        viewModel.getSession().isLoggedIn().observe(getViewLifecycleOwner(), this::onLoginStateChanged)
        requireView().findViewById<ImageButton>(R.id.filter_button).setOnClickListener { v ->
            showSortDialog(v)
        }
    }

    /** Handle sort option selection */
    private fun onSortChoiceSelected(dialog: DialogInterface, which: Int) {
        // Stores the tapped row at once; only the OK button calls applySortOrder, and Cancel (or
        // backing out) puts back the order the dialog opened with.
        viewModel.setSortOrder(which)
    }

    private fun onDownloadsChanged(downloads: List<Track>) {
        viewModel.setDownloads(downloads)
    }

    private fun onPlaylistsChanged(playlists: List<Playlist>) {
        // Playlists and favorites can arrive in either order, so each observer builds the pager if
        // the ViewPager has no adapter yet.
        if (requireView().findViewById<ViewPager>(R.id.tab_viewpager).adapter == null) {
            setupPager()
        }
        if (this::adapter.isInitialized) {
            // Page 0 is the PlaylistsFragment because setupPager adds it first; the cast depends
            // on that order.
            val playlistsFragment = adapter.getItem(0)
            playlistsFragment?.let { fragment ->
                (fragment as PlaylistsFragment).setPlaylists(playlists)
            }
        }
    }

    private fun onFavoritesChanged(favorites: List<Preset>) {
        if (requireView().findViewById<ViewPager>(R.id.tab_viewpager).adapter == null) {
            setupPager()
        }
        if (this::adapter.isInitialized) {
            // Page 1 is the MixtapesFragment, the second page setupPager adds.
            val mixtapesFragment = adapter.getItem(1)
            mixtapesFragment?.let { fragment ->
                (fragment as MixtapesFragment).setFavorites(favorites)
            }
        }
    }

    private fun showSortDialog(it: View) {
        val context = requireContext()

        // Create the sort dialog
        val builder = AlertDialog.Builder(context, R.style.AlertDialogTheme_Dark)
        // A row's position is the sort code passed to setSortOrder; for example, tapping "Oldest"
        // stores 2.
        val sortOptions = arrayOf("Recently Added", "Newest", "Oldest", "Streams", "Downloads")
        // Snapshot taken before the dialog opens, so Cancel or backing out can restore it after
        // taps have already changed the stored order.
        val sortOrder = viewModel.getSortOrder()
        builder.setSingleChoiceItems(sortOptions, viewModel.getSortOrder()) { dialog, which ->
            onSortChoiceSelected(dialog, which)
        }
        builder.setPositiveButton("OK") { _, _ ->
            viewModel.applySortOrder()
        }
        builder.setNegativeButton("Cancel") { dialog, _ ->
            viewModel.setSortOrder(sortOrder)
            dialog.dismiss()
        }
        // Covers the back press and outside taps, which close the dialog without going through the
        // negative button.
        builder.setOnCancelListener { viewModel.setSortOrder(sortOrder) }

        // Show the dialog
        val mDialogView = builder.create()
        mDialogView.show()

        // The window's decor view exists only after show(). Multiplying by opaque black zeroes the
        // RGB channels, and the added color then replaces them, so the background becomes solid
        // dark_table_header_bg.
        mDialogView.window?.let { window ->
            window.decorView.background.colorFilter = LightingColorFilter(
                0xFF000000.toInt(),
                ContextCompat.getColor(requireContext(), R.color.dark_table_header_bg)
            )
        }

        // Log the event for tracking purposes
        viewModel.logEvent("select_filter")
    }

    private fun onLoginStateChanged(isLoggedIn: Boolean) {
        if (isLoggedIn) {
            // The tab titles come from the adapter's page titles, here "PLAYLISTS" and "MIXTAPES".
            requireView().findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(
                requireView().findViewById<ViewPager>(R.id.tab_viewpager)
            )

            requireView().findViewById<TabLayout>(R.id.tab_layout).setTabTextColors(
                ContextCompat.getColor(requireContext(), R.color.bold_gray),
                ContextCompat.getColor(requireContext(), android.R.color.white)
            )

            // On selection, the tab icon is tinted bold gray and an event such as
            // "tap_view_PLAYLISTS" is logged; the search controls are then shown or hidden for
            // that page.
            requireView().findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    val color = ContextCompat.getColor(requireContext(), R.color.bold_gray)
                    tab.icon?.clearColorFilter()
                    tab.icon?.colorFilter = android.graphics.LightingColorFilter(0xFF000000.toInt(), color)
                    viewModel.logEvent("tap_view_" + tab.text, false)
                    updateSearchVisibility(tab.position)
                }

                override fun onTabUnselected(tab: TabLayout.Tab) { tab.icon?.clearColorFilter() }

                override fun onTabReselected(tab: TabLayout.Tab) { }
            })

            requireView().findViewById<EditText>(R.id.searchLibraryText).onFocusChangeListener =
                View.OnFocusChangeListener { v, hasFocus ->
                    onSearchFocusChanged(v, hasFocus)
                }

            requireView().findViewById<TextView>(R.id.searchLibraryText).addTextChangedListener(object :
                TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, i: Int, i1: Int, i2: Int) { }
                override fun onTextChanged(s: CharSequence?, i: Int, i1: Int, i2: Int) { }
                override fun afterTextChanged(s: Editable?) { }
            })

            // selectedTabPosition is -1 when there are no tabs. Otherwise the current tab's
            // visibility is applied here, because the listener fires only on later selections.
            if (requireView().findViewById<TabLayout>(R.id.tab_layout).selectedTabPosition != -1) {
                updateSearchVisibility(requireView().findViewById<TabLayout>(R.id.tab_layout).selectedTabPosition)
            }

            // Check network connection
            val cm = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Get connected status for the network
            var isConnected = false
            // On API 29 and above, the device counts as online only if the active network has a
            // cellular, Wi-Fi or ethernet transport; any other transport counts as offline. Older
            // versions use NetworkInfo.isConnected.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val network = cm.activeNetwork
                val capabilities = cm.getNetworkCapabilities(network)
                isConnected = capabilities != null &&
                        (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
            } else {
                val activeNetwork = cm.activeNetworkInfo
                isConnected = activeNetwork != null && activeNetwork.isConnected
            }

            // When online, the data is synced and then refreshed; when offline, cached data is
            // loaded. In both cases loadLibrary runs afterwards.
            if (isConnected) {
                viewModel.syncWithServer()
                viewModel.refresh()
            } else {
                viewModel.loadOffline()
            }
            viewModel.loadLibrary()
        } else {
            // User is no longer logged in, show login
            val transitionOptions = NavOptions.Builder().apply {
                setEnterAnim(R.anim.nav_modal_enter_anim)
                setExitAnim(R.anim.nav_modal_exit_anim)
                setPopEnterAnim(R.anim.nav_modal_enter_anim_rev)
                setPopExitAnim(R.anim.nav_modal_exit_anim_rev)
            }.build()
            val bundle = bundleOf(
                "isComingFromLibrary" to true,
                "parentId" to R.id.nav_library
            )
            NavHostFragment.findNavController(this).navigate(R.id.nav_login, bundle, transitionOptions)
        }
    }

    private fun onSearchFocusChanged(v: View, hasFocus: Boolean) {
        // compoundDrawables holds the left, top, right and bottom drawables, with null for any
        // that are missing. firstOrNull therefore gives the left icon, or null, in which case no
        // tint is applied.
        val drawable = requireView().findViewById<EditText>(R.id.searchLibraryText).compoundDrawables.firstOrNull()
        drawable?.let { icon ->
            if (hasFocus) {
                // The event is logged only when focus is gained; losing focus just restores the
                // inactive tint.
                viewModel.logEvent("tap_search", false, android.util.Pair("extra", "Library"))
                icon.setTint(ContextCompat.getColor(requireContext(), R.color.colorAccent))
                icon.setTintMode(PorterDuff.Mode.SRC_IN)
            } else {
                icon.setTint(ContextCompat.getColor(requireContext(), R.color.thumb_active))
                icon.setTintMode(PorterDuff.Mode.SRC_IN)
            }
        }
    }

    private fun onProfileImageChanged(profileUrl: String) {
        val profileImage = requireView().findViewById<ImageView>(R.id.profileImage)
        // DiskCacheStrategy.ALL caches both the source image and the circle-cropped result, so
        // later emissions of the same URL can load from disk.
        val request = Glide.with(profileImage.context)
                .load(profileUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(RequestOptions.circleCropTransform())
        request.into(profileImage)

        // Assigned again on each emission; the new listener replaces the earlier one.
        requireView().findViewById<FrameLayout>(R.id.profile_image_container).setOnClickListener {
            navigateToProfile()
        }


        // The restore prompt appears once download state has loaded with fewer than two downloads,
        // for example 0 or 1. It is not cancelable, so the user must pick "Not now" or "Yes".
        if (viewModel.downloadState().isLoaded && viewModel.downloadState().count < 2) {
            val builder = androidx.appcompat.app.AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme_Dark)
            builder.setMessage("Do you have any downloaded mixtapes that you would like to restore? You can restore your downloads at anytime from the application settings.")
            builder.setCancelable(false)
            builder.setNegativeButton("Not now", this::onMigrationDeclined)
            builder.setPositiveButton("Yes", this::onMigrationAccepted)
            viewModel.logEvent("migrate_prompt_triggered")
            builder.show()
        }
    }

    private fun onMigrationDeclined(dialog: DialogInterface, i: Int) {
        viewModel.logEvent("migrate_prompt_declined")
        dialog.dismiss()
    }

    /**
     * Logs the acceptance, starts the migration through the view model, then opens the profile
     * screen.
     */
    private fun onMigrationAccepted(dialog: DialogInterface, i: Int) {
        viewModel.logEvent("migrate_prompt_accepted")
        viewModel.migrateDownloads()

        navigateToProfile()
    }

    private fun navigateToProfile() {
        // Navigate to profile
        val navController = NavHostFragment.findNavController(this)
        // Navigates only while the library is the current destination, so a tap that arrives after
        // leaving it does nothing.
        if (navController.currentDestination?.id == R.id.nav_library) {
            val action = ActionOnlyNavDirections(R.id.nav_profile)
            view?.let {
                Navigation.findNavController(it).navigate(action)
            }
        }
    }

    private fun updateSearchVisibility(position: Int) {
        // Page 0, the playlists page, has no filter or search, so both are hidden there and the
        // keyboard is closed; every other page shows them.
        if (position == 0) {
            requireView().findViewById<ImageButton>(R.id.filter_button).visibility = View.GONE
            requireView().findViewById<EditText>(R.id.searchLibraryText).visibility = View.GONE

            view?.let {
                val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(it.windowToken, 0)
            }
        } else {
            requireView().findViewById<ImageButton>(R.id.filter_button).visibility = View.VISIBLE
            requireView().findViewById<EditText>(R.id.searchLibraryText).visibility = View.VISIBLE
        }
    }

    private fun setupPager() {
        // The count check stops the two pages from being added again when the pager is rebuilt for
        // a new view while the adapter still holds its fragments.
        if (!this::adapter.isInitialized) {
            adapter = MusicPagerAdapter(childFragmentManager)
        }

        // Setup if this is the first load
        if (adapter.count == 0) {
            val favoritesFragment = MixtapesFragment()
            val playlistsFragment = PlaylistsFragment()

            adapter.addFragment(playlistsFragment, "PLAYLISTS")
            adapter.addFragment(favoritesFragment, "MIXTAPES")
        }

        // Once the adapter is set, the null checks in the list observers skip setup on later
        // emissions.
        requireView().findViewById<ViewPager>(R.id.tab_viewpager).adapter = adapter
    }

    /**
     * Public entry point that passes the name to the view model; it needs onViewCreated to have
     * run first, since viewModel is lateinit.
     */
    fun createPlaylist(playlistName: String) {
        viewModel.createPlaylist(playlistName)
    }
}
