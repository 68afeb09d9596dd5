/*
 * Runs mixtape searches through the repository off the main thread and keeps the user's recent
 * search texts, reading at most RECENT of them back from the searches DAO after each non-blank
 * search. load fills the recent list on its own, without searching.
 */
package viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.telnevia.mobile.data.model.Item
import com.telnevia.mobile.data.model.UserSearches
import viewmodels.AppViewModel

/** Searches the content server's mixtapes, and keeps the user's recent searches in the database. */
class SearchViewModel(application: Application) : AppViewModel(application) {
    private val mixtapes = MutableLiveData<List<Item>>()
    private val recentSearches = MutableLiveData<List<String>>()
    /**
     * A getter, so the DAO is fetched from the database on every use.
     */
    private val searches get() = database.getUserSearchesDao()

    fun getMixtapes(): LiveData<List<Item>> = mixtapes

    fun getRecentSearches(): LiveData<List<String>> = recentSearches

    fun load() = launchIo { recentSearches.postValue(searches.getRecent(RECENT).map { it.search }) }

    fun search(text: String) = launchIo {
        mixtapes.postValue(repository.search(text))
        // Blank text is still searched but not remembered; other text is stored trimmed, so "
        // drive " is saved as "drive".
        if (text.isNotBlank()) {
            searches.insert(UserSearches(text.trim()))
            recentSearches.postValue(searches.getRecent(RECENT).map { it.search })
        }
    }

    private companion object {
        const val RECENT = 10
    }
}
