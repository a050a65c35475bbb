package com.lantarix.pivideoplayer.helpers

import android.support.v4.media.session.PrefsHolder
import android.view.Menu
import android.view.MenuItem
import app.model.MediaItem
import app.prefs.PreferenceNotifier
import app.analytics.EventManager as EventManagerCompat
import com.lantarix.pivideoplayer.R

/**
 * Sort state + comparison, persisted in tinyDB.
 *
 * Sorting parameters: Title (0), Date Added (1), Duration (2), Size (3)
 * Sorting order: Ascending (0), Descending (1)
 */
object SortHelper {

    /** Used for the title sort; case-insensitive lexicographical order. */
    val CASE_INSENSITIVE_ORDER: Comparator<String> = String.CASE_INSENSITIVE_ORDER

    // ------------------------- sort-menu selection handling -------------------------

    /** Toggle/select a sort menu item and record the (previous -> new) change. */
    fun onSortItemSelected(item: MenuItem, source: String) {
        // Captured before the change so an event fires only when the sort key actually differs.
        // Reselecting the current option logs nothing.
        val previousSort = currentSortKey()
        when (item.itemId) {
            R.id.sort_ascending -> {
                // The ascending item is a toggle. Checked stores order 0 (ascending) and unchecked
                // stores 1 (descending).
                item.isChecked = !item.isChecked
                if (item.isChecked) PrefsHolder.store.putInt(0, "sortOrder")
                else PrefsHolder.store.putInt(1, "sortOrder")
            }
            R.id.sort_filetitle -> { PrefsHolder.store.putInt(0, "sortParameter"); item.isChecked = true }
            R.id.sort_dateadded -> { PrefsHolder.store.putInt(1, "sortParameter"); item.isChecked = true }
            R.id.sort_duration -> { PrefsHolder.store.putInt(2, "sortParameter"); item.isChecked = true }
            R.id.sort_size -> { PrefsHolder.store.putInt(3, "sortParameter"); item.isChecked = true }
        }
        val sortChanged = currentSortKey()
        val props: Map<String, Any>? =
            if (sortChanged == previousSort) null
            else mapOf("screen" to source, "sort" to sortChanged, "previous_sort" to previousSort)

        props?.let {
            // The lists sort again with the new key or order.
            PreferenceNotifier.notifyChanged()
            EventManagerCompat.recordTitleAndUrl(
                "list_sort", SortHelper.currentSortKey()
            )
            EventManagerCompat.trackEvent(
                "list_sort_changed", it
            )
        }
    }

    /** Stable snake_case token for the active sort mode + direction. */
    fun currentSortKey(): String {
        // Missing prefs default to date added (1) and descending (1), giving "date_added_desc". A
        // parameter outside 0–3 returns "unknown" with no direction.
        val param = when (PrefsHolder.store.preferences.getInt("sortParameter", 1)) {
            0 -> "title"
            1 -> "date_added"
            2 -> "duration"
            3 -> "size"
            else -> return "unknown"
        }
        // Any stored order other than 0 counts as descending.
        val dir = if (PrefsHolder.store.preferences.getInt("sortOrder", 1) == 0) "asc" else "desc"
        // Example: parameter 2 with order 0 gives "duration_asc".
        return "${param}_${dir}"
    }

    /** Reflect the persisted sort state onto the sort menu. */
    fun updateSortMenu(menu: Menu) {
        // Uses the same defaults as currentSortKey. An out-of-range parameter leaves no sort item
        // checked.
        val isAscending = PrefsHolder.store.preferences.getInt("sortOrder", 1) == 0
        when (PrefsHolder.store.preferences.getInt("sortParameter", 1)) {
            0 -> menu.findItem(R.id.sort_filetitle)?.setChecked(true)
            1 -> menu.findItem(R.id.sort_dateadded)?.setChecked(true)
            2 -> menu.findItem(R.id.sort_duration)?.setChecked(true)
            3 -> menu.findItem(R.id.sort_size)?.setChecked(true)
        }
        menu.findItem(R.id.sort_ascending)?.isChecked = isAscending
    }

    // ------------------------- comparison -------------------------

    /** Sort [array] per [sortParam]/[ascending]; returns a new list (input untouched). */
    fun sortList(
        sortParam: Int,
        array: List<MediaItem>,
        ascending: Boolean
    ): ArrayList<MediaItem> {
        // Sorting a copy leaves the caller's list order unchanged.
        var sortedList: List<MediaItem> = array.toList()
        // Ascending and descending modes pair up: date added 1/4, duration 2/5, size 3/6. Title
        // uses the delegating comparator with 0 or 1.
        val comparator: Comparator<in MediaItem>? = when (sortParam) {
            0 -> {
                val order = CASE_INSENSITIVE_ORDER
                if (ascending) DelegatingComparator(order, 0)
                else DelegatingComparator(order, 1)
            }
            3 -> {
                if (ascending) MediaSortComparator(3)
                else MediaSortComparator(6)
            }
            1 -> {
                if (ascending) MediaSortComparator(1)
                else MediaSortComparator(4)
            }
            2 -> {
                if (ascending) MediaSortComparator(2)
                else MediaSortComparator(5)
            }
            else -> null
        }
        // An unknown sort parameter keeps the original order.
        if (comparator != null) sortedList = sortedList.sortedWith(comparator)
        return sortedList.toMutableList() as ArrayList<MediaItem>
    }
}
