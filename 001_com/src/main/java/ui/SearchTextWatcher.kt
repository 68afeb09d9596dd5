/*
 * Watches the search field. Only when the field becomes empty does it hide searchList and show
 * searchResultsRecyclerView; typing does not switch them back here.
 */
package ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.telnevia.mobile.R
import com.telnevia.mobile.view.ui.fragment.SearchFragment

/** When the search field is emptied, the recent searches replace the results. */
class SearchTextWatcher(private val fragment: SearchFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // Changes made after the fragment's view is gone are ignored.
        val view = fragment.view ?: return
        if (s.isNullOrEmpty()) {
            view.findViewById<RecyclerView>(R.id.searchList).visibility = View.GONE
            // Both lists are looked up on each change, so both ids must exist in the screen's
            // layout.
            view.findViewById<RecyclerView>(R.id.searchResultsRecyclerView).visibility = View.VISIBLE
        }
    }
}
