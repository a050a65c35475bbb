package app.listeners

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.model.MediaItem
import app.videolist.FolderVideosDialogFragment
import app.videolist.SearchDialogFragment
import app.video.SearchViewModel
import com.lantarix.pivideoplayer.ui.activity.SearchActivity

/**
 * kind picks the owner: 0 SearchActivity, 1 SearchViewModel, 2 FolderVideosDialogFragment,
 * anything else SearchDialogFragment.
 */
class ResultObserver(val target: Any, val kind: Int) : Observer<Any?> {
    override fun onChanged(p0: Any?){
        when (kind) {
            // A null or empty result swaps in a fresh empty list and shows the empty text; only a
            // non-empty result clears the searching flag.
            0 -> { @Suppress("UNCHECKED_CAST") val __p0 = p0 as ArrayList<MediaItem>? ; val __m = target as SearchActivity; if (__p0 != null && !__p0.isEmpty()) { __m.items = __p0; (__m.binding.emptyText as TextView).visibility = View.GONE; (__m.binding.resultsList as RecyclerView).visibility = View.VISIBLE; __m.adapter.submitList(__p0); __m.searching = false } else { val __c = ArrayList<MediaItem>(); __m.items = __c; __m.adapter.submitList(__c); (__m.binding.emptyText as TextView).visibility = View.VISIBLE; (__m.binding.resultsList as RecyclerView).visibility = View.GONE } }
            // Any library change re-posts the repository's current string so its observers run again;
            // a null string posts nothing.
            1 -> { val __p0 = p0 as List<*>?; val __m = target as SearchViewModel; val __t0 = __m.repository; val __b2 = __t0.value as String?; if (__b2 != null) __t0.postValue(__b2) }
            2 -> { val __p0 = p0 as List<*>? ; val __m = target as FolderVideosDialogFragment; __m.updateList() }
            else -> { @Suppress("UNCHECKED_CAST") val __p0 = p0 as ArrayList<MediaItem>? ; val __m = target as SearchDialogFragment; if (__p0 != null && !__p0.isEmpty()) { __m.results = __p0; (__m.binding!!.emptyText as TextView).visibility = View.GONE; (__m.binding!!.resultsList as RecyclerView).visibility = View.VISIBLE; __m.adapter.submitList(__p0); __m.searchTriggered = false } else { val __c = ArrayList<MediaItem>(); __m.results = __c; __m.adapter.submitList(__c); (__m.binding!!.emptyText as TextView).visibility = View.VISIBLE; (__m.binding!!.resultsList as RecyclerView).visibility = View.GONE } }
        }
    }
}
