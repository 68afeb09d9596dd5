/*
 * Shows a vertical list of browse sections supplied by BrowseViewModel and sends taps on it to
 * other destinations. onViewCreated sets up the list, asks the view model to load, and observes
 * its sections. Each emitted list goes through populateAdapter, which builds a carousel-mode
 * BrowseAdapter wired to the two click lambdas. Those lambdas navigate only while this fragment is
 * still the current destination. onResume adds or removes 50dp of bottom list padding depending on
 * whether MainActivity reports its player as shown, and uses clipToPadding to remember which state
 * is applied.
 */
package com.telnevia.mobile.view.ui.fragment

import android.view.View
import android.view.LayoutInflater
import android.view.ViewGroup
import android.os.Bundle
import android.util.DisplayMetrics
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telnevia.mobile.R
import com.telnevia.mobile.data.model.Item
import com.telnevia.mobile.view.ui.activity.MainActivity
import com.telnevia.mobile.view.ui.helpers.OrientationAwareRecyclerView
import adapters.BrowseAdapter
import fragments.BaseFragment
import models.BrowseSection
import viewmodels.BrowseViewModel

class BrowseFragment : BaseFragment() {

    private lateinit var viewModel: BrowseViewModel

    /**
     * Held as properties so every adapter built by populateAdapter gets the same listener
     * instances.
     */
    private val seeAllListener = { id: String, category: String ->
        onSeeAllClicked(id, category)
    }

    private val mixtapeClickListener = { selectedMixtape: Item ->
        onMixtapeClicked(selectedMixtape)
    }

    private fun onSeeAllClicked(id: String, category: String) {
        val nav = NavHostFragment.findNavController(this)
        // Navigates only while the controller still sits on this fragment; after a first tap has
        // moved away, a second quick tap finds another destination and does nothing.
        if (nav.currentDestination?.id == R.id.browseFragment) {
            val direction = BrowseToCollectionSectionDirections(id, category)
            view?.run { Navigation.findNavController(this).navigate(direction) }
        }
    }

    private fun onMixtapeClicked(selectedMixtape: Item) {
        val nav = NavHostFragment.findNavController(this)
        if (nav.currentDestination?.id == R.id.browseFragment) {
            // The literal Browse is passed as the second argument of the mixtape direction, next
            // to the tapped item.
            val direction = BrowseToMixtapeDirections(selectedMixtape, "Browse")
            view?.run { Navigation.findNavController(this).navigate(direction) }
        }
    }

    private fun populateAdapter(collectionList: List<BrowseSection>) {

        val adapter =
            BrowseAdapter(collectionList.toTypedArray(), seeAllListener, mixtapeClickListener)

        adapter.setAdapterMode(BrowseAdapter.MODE_CAROUSEL)

        // Only replace the adapter when none is set yet or the current one is empty
        if (view?.findViewById<OrientationAwareRecyclerView>(R.id.browseListView)!!.adapter == null ||
            view?.findViewById<OrientationAwareRecyclerView>(R.id.browseListView)!!.adapter?.itemCount == 0
        ) {
            view?.findViewById<OrientationAwareRecyclerView>(R.id.browseListView)!!.adapter = adapter
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        (activity as AppCompatActivity).supportActionBar?.hide()
        return inflater.inflate(R.layout.browse_fragment, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        val isPlayerShown = (activity as MainActivity).isPlayerShown()

        if (isPlayerShown) {
            view?.findViewById<RecyclerView>(R.id.browseListView)!!.run {
                // clipToPadding doubles as a marker that the extra space is not yet added, so
                // repeated resumes with the player shown never stack padding. The added amount is
                // 50dp in pixels: densityDpi over 160 times 50, e.g. 480dpi gives 3.0 * 50 =
                // 150px.
                if (clipToPadding) {
                    setPadding(
                        paddingStart,
                        paddingTop,
                        paddingEnd,
                        (paddingBottom + (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT) * 50f).toInt()
                    )
                    clipToPadding = false
                }
            }
        } else {
            view?.findViewById<RecyclerView>(R.id.browseListView)!!.run {
                // The 50dp is taken off only when it was added earlier (clipToPadding false) and
                // the padding is at least that large, so the bottom padding never goes negative.
                // clipToPadding is reset to true in either case.
                setPadding(
                    paddingStart,
                    paddingTop,
                    paddingEnd,
                    if (paddingBottom >= (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT) * 50f && !clipToPadding) {
                        paddingBottom - ((context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT) * 50f).toInt()
                    } else {
                        paddingBottom
                    }
                )
                clipToPadding = true
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<OrientationAwareRecyclerView>(R.id.browseListView).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        view.findViewById<OrientationAwareRecyclerView>(R.id.browseListView).setHasFixedSize(false)
        // ViewModelProvider(this) scopes the view model to this fragment, so a recreated view gets
        // the same instance; loadSections still runs on every onViewCreated.
        viewModel = ViewModelProvider(this).get(BrowseViewModel::class.java).apply {
            loadSections()
        }
        // Observing with viewLifecycleOwner ends the subscription when the view is destroyed, so
        // populateAdapter only runs while findViewById can reach the list.
        viewModel.getSections().observe(viewLifecycleOwner, Observer { sections -> populateAdapter(sections) })
    }

    companion object {
        const val defaultIndex = 0
    }
}
