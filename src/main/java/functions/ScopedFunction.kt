package functions

import app.videolist.VideoListFragment

/**
 * Kind 13: a selected key of the videos tab to its video in the tab's list (null once the video has
 * left the list).
 */
class ScopedFunction(val target: Any, val kind: Int) : (Any?) -> Any? {
    override fun invoke(key: Any?): Any? {
        val adapter = (target as VideoListFragment).adapter
        return adapter.currentList.firstOrNull { adapter.selectionTracker.keySelector(it) == key }
    }
}
