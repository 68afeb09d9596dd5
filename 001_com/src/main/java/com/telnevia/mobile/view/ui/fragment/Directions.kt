/*
 * Hand-written NavDirections: each class packs a destination id and a Bundle built by that
 * screen's Args class, and NavController.navigate reads them back through getActionId and
 * getArguments. The typealiases and SearchFragmentDirections give MixtapeDirections the names
 * other screens call it by, so every route to the mixtape screen builds the same arguments.
 */
package com.telnevia.mobile.view.ui.fragment

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.navigation.NavDirections
import com.telnevia.mobile.R
import com.telnevia.mobile.data.model.Item
import fragments.CollectionSectionFragmentArgs
import fragments.CommentsFragmentArgs
import ui.DetailFragmentArgs

/** What Safe Args would have made: each goes to its screen with that screen's arguments. */
open class ScreenDirections(@IdRes private val destinationId: Int, private val arguments: Bundle) : NavDirections {
    /**
     * This is a destination id rather than an action id, which NavController.navigate also
     * accepts, so no action has to be declared in the graph.
     */
    override fun getActionId(): Int = destinationId

    override fun getArguments(): Bundle = arguments
}

/** To a mixtape's screen, with the screen it was opened from. */
class MixtapeDirections(mixtape: Item, source: String) :
    ScreenDirections(R.id.detailFragment, DetailFragmentArgs(mixtape, source).toBundle())

typealias BrowseToMixtapeDirections = MixtapeDirections
typealias CollectionSectionToMixtapeDirections = MixtapeDirections

object SearchFragmentDirections {
    fun actionFragmentSearchToFragmentMixtapeDetail(mixtape: Item, source: String): NavDirections =
        MixtapeDirections(mixtape, source)
}

/** To all the mixtapes of a browse section. */
class BrowseToCollectionSectionDirections(id: String, name: String) :
    ScreenDirections(R.id.collectionSectionFragment, CollectionSectionFragmentArgs(id, name).toBundle())

/** To a mixtape's comments. */
class DetailToCommentsAction(mixtape: Item) :
    ScreenDirections(R.id.commentsFragment, CommentsFragmentArgs(mixtape).toBundle())
