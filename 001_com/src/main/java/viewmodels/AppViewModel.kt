/*
 * Base class that every screen's view model extends: it takes the repository, database and
 * analytics from the app component once per instance and offers launchIo, the way the subclasses
 * run background work. launchIo catches a failure, logs it, turns it into text through the
 * repository and passes it to onError, which subclasses override to show errors in their own
 * LiveData.
 */
package viewmodels

import android.app.Application
import android.util.Pair
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import di.AppInjector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import util.LogHelper

/** What the screens' view models share: the app's component, its events, and work off the main thread. */
open class AppViewModel(application: Application) : AndroidViewModel(application) {
    protected val repository = AppInjector.appComponent.repository()
    protected val database = AppInjector.appComponent.database()
    val analytics = AppInjector.appComponent.analytics()

    fun logEvent(name: String, sendToAll: Boolean = false, vararg extras: Pair<String, String>) =
        analytics.logEvent(name, sendToAll, *extras)

    /** Runs work off the main thread, with loading shown meanwhile; a failure goes to onError. */
    protected fun launchIo(loading: MutableLiveData<Boolean>? = null, work: suspend () -> Unit) =
        viewModelScope.launch(Dispatchers.IO) {
            // postValue because this runs on an IO thread; observers get true before the work
            // starts.
            loading?.postValue(true)
            try {
                work()
            } catch (e: Exception) {
                LogHelper.log(e, "w", "Telnevia", e)
                onError(repository.errorText(e))
            } finally {
                // In finally, so loading goes back to false after a failure too.
                loading?.postValue(false)
            }
        }

    /** A failed call: the screens show the error. */
    protected open fun onError(message: String) = repository.reportError(message)
}
