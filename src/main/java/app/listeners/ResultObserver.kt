/*
 * Observer with four jobs picked by kind. Kind 0 and the default kind render search results into
 * SearchActivity or SearchDialogFragment, switching between the results list and the empty text.
 * Kind 1 re-posts the search view model's repository value. Kind 2 asks a folder dialog to update
 * its list.
 */
package app.listeners

import android.view.View
import androidx.lifecycle.Observer
import app.model.MediaItem
import app.videolist.FolderVideosDialogFragment
import app.videolist.SearchDialogFragment
import app.video.SearchViewModel
import com.lantarix.pivideoplayer.ui.activity.SearchActivity

class ResultObserver(val target: Any, val kind: Int) : Observer<Any?> {
    override fun onChanged(p0: Any?){
        when (kind) {
            // A null or empty result becomes a fresh empty list, so items never keep stale
            // results. The searching flag is cleared only when results exist. For example, 3
            // results show the list and hide the empty text.
            0 -> { @Suppress("UNCHECKED_CAST") val results = p0 as ArrayList<MediaItem>? ; val search = target as SearchActivity; if (results != null && !results.isEmpty()) { search.items = results; search.binding.emptyText.visibility = View.GONE; search.binding.resultsList.visibility = View.VISIBLE; search.adapter.submitList(results); search.searching = false } else { val noResults = ArrayList<MediaItem>(); search.items = noResults; search.adapter.submitList(noResults); search.binding.emptyText.visibility = View.VISIBLE; search.binding.resultsList.visibility = View.GONE } }
            // Any library change re-posts the repository's current string so its observers run again;
            // a null string posts nothing.
            1 -> { val repository = (target as SearchViewModel).repository; val query = repository.value; if (query != null) repository.postValue(query) }
            // The posted value is ignored here.
            2 -> { (target as FolderVideosDialogFragment).updateList() }
            else -> { @Suppress("UNCHECKED_CAST") val results = p0 as ArrayList<MediaItem>? ; val dialog = target as SearchDialogFragment; if (results != null && !results.isEmpty()) { dialog.results = results; dialog.binding!!.emptyText.visibility = View.GONE; dialog.binding!!.resultsList.visibility = View.VISIBLE; dialog.adapter.submitList(results); dialog.searchTriggered = false } else { val noResults = ArrayList<MediaItem>(); dialog.results = noResults; dialog.adapter.submitList(noResults); dialog.binding!!.emptyText.visibility = View.VISIBLE; dialog.binding!!.resultsList.visibility = View.GONE } }
        }
    }
}
