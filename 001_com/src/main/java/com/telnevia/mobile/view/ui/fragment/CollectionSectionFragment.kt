/*
 * Shows the mixtapes of one category named by the navigation arguments and opens a mixtape when
 * one is tapped. onCreateView takes the argument name for the toolbar title. onViewCreated reads
 * the id and name again and picks the layout: a two-column grid with side margins when the name is
 * upcoming in any letter case, otherwise a vertical list. It then loads mixtapes for the id and
 * observes them. Every emission builds a new CollectionAdapter that carries the upcoming flag and
 * replaces the list's adapter. onResume adjusts the bottom padding for MainActivity's player the
 * same way BrowseFragment does.
 */
package com.telnevia.mobile.view.ui.fragment

import android.view.View
import android.view.LayoutInflater
import android.view.ViewGroup
import android.os.Bundle
import android.util.DisplayMetrics
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telnevia.mobile.R
import com.telnevia.mobile.data.model.Item
import com.telnevia.mobile.view.ui.activity.MainActivity
import adapters.CollectionAdapter
import fragments.CollectionSectionFragmentArgs
import fragments.ToolbarFragment
import viewmodels.CollectionViewModel
import java.util.Locale

class CollectionSectionFragment : ToolbarFragment() {

    private lateinit var viewModel: CollectionViewModel
    /**
     * Filled from the arguments in onViewCreated; stays null without arguments, and then no
     * mixtapes are requested.
     */
    private var categoryId: String? = null
    /**
     * Becomes true only for the name upcoming. It is never set back to false here. It chooses the
     * grid and is passed to every adapter, so it must be set before the observer fires.
     */
    private var isUpcoming: Boolean = false

    private val mixtapeClickListener = { selectedMixtape: Item ->
        onMixtapeClicked(selectedMixtape)
    }

    private fun onMixtapeClicked(selectedMixtape: Item) {
        val nav = NavHostFragment.findNavController(this)
        // Same guard as in BrowseFragment: a repeated tap after navigation has started is ignored.
        if (nav.currentDestination?.id == R.id.collectionSectionFragment) {
            val direction = CollectionSectionToMixtapeDirections(selectedMixtape, "Collection View")
            view?.run { Navigation.findNavController(this).navigate(direction) }
        }
    }

    private fun populateAdapter(collectionList: List<Item>) {

        val adapter =
            CollectionAdapter(collectionList.toTypedArray(), mixtapeClickListener, isUpcoming)

        // Unlike BrowseFragment, every emission replaces the adapter, so a new list is always
        // shown in full.
        view?.findViewById<RecyclerView>(R.id.collectionList)!!.adapter = adapter
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.collection_section_fragment, container, false)
        // When arguments are null the toolbar is left uninitialized.
        arguments?.let {
            val args = CollectionSectionFragmentArgs.fromBundle(it)
            initializeToolbar(v, args.name)
        }
        return v
    }

    override fun onResume() {
        super.onResume()
        val isPlayerShown = (activity as MainActivity).isPlayerShown()

        if (isPlayerShown) {
            view?.findViewById<RecyclerView>(R.id.collectionList)!!.run {
                // The extra 50dp is added only once, and clipToPadding false marks that it is
                // present.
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
            view?.findViewById<RecyclerView>(R.id.collectionList)!!.run {
                // Removes the 50dp only if it was added and fits, then marks the padding as plain
                // again.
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

        arguments?.let {
            val args = CollectionSectionFragmentArgs.fromBundle(it)
            categoryId = args.id
            // Lowercasing with the default locale makes Upcoming or UPCOMING match too.
            if (args.name.lowercase(Locale.getDefault()) == "upcoming") {
                isUpcoming = true
            }
        }

        if (isUpcoming) {
            view.findViewById<RecyclerView>(R.id.collectionList).layoutManager =
                GridLayoutManager(context, 2)
            val layoutParams =
                (view.findViewById<RecyclerView>(R.id.collectionList).layoutParams as ViewGroup.MarginLayoutParams)
            // 6.5dp converted to pixels and truncated: at 480dpi, 3.0 * 6.5 = 19.5, stored as 19.
            layoutParams.marginStart =
                (requireContext().resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT * 6.5f).toInt()
            layoutParams.marginEnd =
                (requireContext().resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT * 6.5f).toInt()
            // Assigning the params back makes the list apply the changed margins.
            view.findViewById<RecyclerView>(R.id.collectionList).layoutParams = layoutParams
        } else {
            view.findViewById<RecyclerView>(R.id.collectionList).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }
        // Declares that the list's own size does not depend on its adapter contents, which lets
        // RecyclerView skip re-measuring itself when items change.
        view.findViewById<RecyclerView>(R.id.collectionList).setHasFixedSize(true)

        viewModel = ViewModelProvider(this).get(CollectionViewModel::class.java).apply {
            // The load is requested before observing; with a null id nothing is loaded, yet the
            // observer is still attached.
            categoryId?.let {
                this.loadMixtapes(it)
            }
            getMixtapes().observe(viewLifecycleOwner, Observer { mixtapes -> populateAdapter(mixtapes) })
        }
    }

    companion object {
        const val defaultIndex = 0
    }
}
