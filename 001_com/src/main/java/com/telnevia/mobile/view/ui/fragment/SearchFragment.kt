/*
 * Runs a search screen with a text box and two lists: recent searches and mixtape results, only
 * one of which is visible at a time. onViewCreated wires the text box listeners and the list
 * layout managers, gets SearchViewModel, observes its mixtapes and recent searches, then calls
 * load. A search is submitted by the keyboard's done action or by tapping a recent search; it goes
 * through performSearch to the view model, and the mixtapes that come back fill the results list.
 * Tapping a mixtape opens its detail screen. The inflated view is kept in rootView and reused when
 * the fragment's view is created again, so listeners are set again on every onViewCreated.
 */
package com.telnevia.mobile.view.ui.fragment

import adapter.MixtapeListAdapter
import adapter.RecentSearchListAdapter
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Selection
import android.util.Pair
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telnevia.mobile.R
import com.telnevia.mobile.data.model.Item
import com.telnevia.mobile.view.ui.activity.MainActivity
import com.google.android.material.snackbar.Snackbar
import ui.BaseFragment
import ui.SearchTextWatcher
import util.SnackbarStyler
import viewmodel.SearchViewModel

class SearchFragment : BaseFragment() {
    /**
     * Assigned near the end of onViewCreated; any use before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: SearchViewModel

    companion object {
        const val INITIAL_STATE = 0
    }

    /**
     * Inflated once and returned on every later onCreateView, so text and scroll state survive
     * going back to this screen; it also hosts the empty-result snackbar.
     */
    private var rootView: View? = null

    private val mixtapeClickListener: (Item) -> Unit = ::onMixtapeClicked

    private val recentSearchClickListener: (String) -> Unit = ::onRecentSearchClicked

    /**
     * One instance per fragment, so the remove in onViewCreated finds and takes off exactly this
     * watcher.
     */
    private val searchTextWatcher = SearchTextWatcher(this)

    /**
     * Each emission switches to the results list and replaces the adapter; an empty list still
     * clears the list before the snackbar is shown.
     */
    private fun onMixtapesLoaded(mixtapes: List<Item>) {
        val searchList = requireView().findViewById<RecyclerView>(R.id.searchList)
        toggleListVisibility(false)
        searchList.adapter = MixtapeListAdapter(mixtapes.toTypedArray(), mixtapeClickListener)

        if (mixtapes.isEmpty()) {
            rootView?.let { view ->
                val snackbar = Snackbar.make(view, "No mixtapes found", Snackbar.LENGTH_SHORT)
                // The text is set to white before styling, so the styling helper may override it.
                snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).setTextColor(Color.WHITE)
                // Anchor the snackbar to the view when the styling helper reports this id
                if (SnackbarStyler.styleSnackbar(snackbar, R.color.dpYellow, snackbar.view, view) == R.id.snackBarPlaceholder) {
                    snackbar.anchorView = view
                }
                snackbar.show()
            }
        }
    }

    /**
     * Everything depends on the first compound drawable; without one, neither tint nor text colors
     * change. The hint turns white on focus and is not reset on blur.
     */
    private fun onSearchFocusChanged(view: View, gainFocus: Boolean) {
        val editView = requireView().findViewById<EditText>(R.id.searchText)
        val startDrawable = editView.compoundDrawables.firstOrNull()

        startDrawable?.let {
            val colorYellow = ContextCompat.getColor(requireContext(), R.color.dpYellow)
            val colorWhite = ContextCompat.getColor(requireContext(), R.color.white)
            val colorLightGray = ContextCompat.getColor(requireContext(), R.color.grayLight)
            if (gainFocus) {
                viewModel.logEvent("tap_search", false, Pair("extra", "Search"))
                startDrawable.setTint(colorYellow)
                startDrawable.setTintMode(PorterDuff.Mode.SRC_IN)
                requireView().findViewById<EditText>(R.id.searchText).setHintTextColor(Color.WHITE)
                requireView().findViewById<EditText>(R.id.searchText).setTextColor(colorYellow)
            } else {
                startDrawable.setTint(colorLightGray)
                startDrawable.setTintMode(PorterDuff.Mode.SRC_IN)
                requireView().findViewById<EditText>(R.id.searchText).setTextColor(colorWhite)
            }
        }
    }

    /**
     * Returning false leaves the action unconsumed, so the framework's default handling of the
     * done action still runs after the search starts.
     */
    private fun onEditorAction(enterTextView: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            performSearch(enterTextView.text.toString())
        }
        return false
    }

    /**
     * The recent list is only brought forward while the box is empty; otherwise the adapter is
     * refreshed but mixtape results stay on screen.
     */
    private fun onSearchResults(searches: List<String>) {
        if (requireView().findViewById<EditText>(R.id.searchText).text.isNullOrEmpty()) {
            toggleListVisibility(true)
        }
        val searchList = requireView().findViewById<RecyclerView>(R.id.searchResultsRecyclerView)
        searchList.adapter = RecentSearchListAdapter(searches, recentSearchClickListener)
    }

    /**
     * Fills the box, moves the cursor to the end and focuses it before searching, so the query
     * stays visible and editable.
     */
    private fun onRecentSearchClicked(search: String) {
        requireView().findViewById<EditText>(R.id.searchText).setText(search)
        val end: Int = requireView().findViewById<EditText>(R.id.searchText).length()
        Selection.setSelection(requireView().findViewById<EditText>(R.id.searchText).text, end)
        requireView().findViewById<EditText>(R.id.searchText).requestFocus()
        performSearch(search)
    }

    /**
     * True shows recent searches, false shows mixtape results; the other list is always set to
     * GONE.
     */
    private fun toggleListVisibility(state: Boolean) {
        if (state) {
            requireView().findViewById<RecyclerView>(R.id.searchList).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.searchResultsRecyclerView).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.searchList).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.searchResultsRecyclerView).visibility = View.GONE
        }
    }

    /**
     * The results list is shown right away, before any mixtapes arrive.
     */
    private fun performSearch(search: String) {
        viewModel.logEvent("submit_search", true, Pair("extra", "Search"))
        viewModel.search(search)
        toggleListVisibility(false)
    }

    private fun onMixtapeClicked(mixtape: Item) {
        // Navigates only while search is the current destination; a quick second tap after leaving
        // would otherwise request an action the new destination does not have.
        if (findNavController().currentDestination?.id == R.id.fragmentSearch) {
            view?.let {
                Navigation.findNavController(it).navigate(SearchFragmentDirections.actionFragmentSearchToFragmentMixtapeDetail(mixtape, "Search"))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search, container, false)
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Throws ClassCastException if the host activity is not MainActivity.
        val mainActivity = activity as MainActivity
        if (mainActivity.isPlayerShown()) {
            val searchList = requireView().findViewById<RecyclerView>(R.id.searchList)
            // clipToPadding doubles as a flag: true means the extra player padding is not yet
            // added. At densityDpi 480 the extra is 50 × 3 = 150 px.
            if (searchList.clipToPadding) {
                searchList.setPadding(searchList.paddingStart, searchList.paddingTop, searchList.paddingEnd, (searchList.paddingBottom + 50 *
                        (searchList.context.resources.displayMetrics.densityDpi / 160f)).toInt())
                searchList.clipToPadding = false
            }
        } else {
            val searchList = requireView().findViewById<RecyclerView>(R.id.searchList)
            val bottomPadding = searchList.paddingBottom
            val paddingMargin = 50 * (searchList.context.resources.displayMetrics.densityDpi / 160f)
            // Subtracts only when the padding was added (clipToPadding false) and is large enough;
            // for example, 200 px at 480 dpi becomes 50 px. Resetting clipToPadding to true marks
            // the padding as removed.
            val adjustedPaddingBottom = if (bottomPadding >= paddingMargin && !searchList.clipToPadding) {
                bottomPadding - paddingMargin.toInt()
            } else {
                bottomPadding
            }
            searchList.setPadding(searchList.paddingStart, searchList.paddingTop, searchList.paddingEnd, adjustedPaddingBottom)
            searchList.clipToPadding = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A reused view may still hold the last query, so the box is focused to keep its active
        // styling.
        val currentText = requireView().findViewById<EditText>(R.id.searchText).text
        if (currentText.length > 0) {
            requireView().findViewById<EditText>(R.id.searchText).requestFocus()
        }
        requireView().findViewById<EditText>(R.id.searchText).setOnFocusChangeListener { focusedView, hasFocus ->
            onSearchFocusChanged(focusedView, hasFocus)
        }
        requireView().findViewById<EditText>(R.id.searchText).setOnEditorActionListener { textView, actionId, event ->
            onEditorAction(textView, actionId, event)
        }
        // The reused view still has the watcher of the last visit: it is taken off before it is added.
        requireView().findViewById<TextView>(R.id.searchText).removeTextChangedListener(searchTextWatcher)
        requireView().findViewById<TextView>(R.id.searchText).addTextChangedListener(searchTextWatcher)

        // Layout managers are set on every view creation, covering both the new and the reused
        // view.
        val searchResultsRecyclerView = requireView().findViewById<RecyclerView>(R.id.searchResultsRecyclerView)
        searchResultsRecyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        val searchItemsRecyclerView = requireView().findViewById<RecyclerView>(R.id.searchList)
        searchItemsRecyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        // Scoped to the fragment, so the same view model outlives view recreation; observers bound
        // to viewLifecycleOwner are dropped with the view, so they do not pile up.
        viewModel = ViewModelProvider(this).get(SearchViewModel::class.java)
        viewModel.getMixtapes().observe(viewLifecycleOwner, Observer { onMixtapesLoaded(it) })
        viewModel.getRecentSearches().observe(viewLifecycleOwner, Observer { onSearchResults(it) })
        // Called after both observers are attached, so the first values reach the lists.
        viewModel.load()
    }
}
