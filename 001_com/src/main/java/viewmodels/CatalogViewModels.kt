/*
 * Two view models each load one list from the repository off the main thread and post it for their
 * screen; errors go to the shared repository error through the base onError. The map page's view
 * model adds nothing to the base class.
 */
package viewmodels

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.telnevia.mobile.data.model.Item
import models.BrowseSection

/** The browse sections, from the content server. */
class BrowseViewModel(application: Application) : AppViewModel(application) {
    private val sections = MutableLiveData<List<BrowseSection>>()

    fun getSections(): LiveData<List<BrowseSection>> = sections

    /**
     * No loading LiveData is passed, so no progress flag is posted.
     */
    fun loadSections() = launchIo { sections.postValue(repository.sections()) }
}

/** All the mixtapes of one browse section. */
class CollectionViewModel(application: Application) : AppViewModel(application) {
    private val mixtapes = MutableLiveData<List<Item>>()

    fun getMixtapes(): LiveData<List<Item>> = mixtapes

    /**
     * Each call replaces the previously posted list with the mixtapes of the section named by
     * categoryId.
     */
    fun loadMixtapes(categoryId: String) = launchIo { mixtapes.postValue(repository.sectionMixtapes(categoryId)) }
}

/** The map page's view model: its visits are counted. */
class FindWeedViewModel(application: Application) : AppViewModel(application)
