package app.actions

import app.listeners.BaseVideoListActivity
import app.model.MediaItem
import app.ui.home.HomePreviewAdapter
import app.video.SearchViewModel
import com.lantarix.pivideoplayer.ui.activity.HomeActivity
import kotlin.jvm.internal.Lambda

/**
 * One-argument callbacks of the list screens; [kind] picks the target and what the argument is:
 *  - 19: a video list's selection count changed (Int) → the action mode title of [target], a
 *    [BaseVideoListActivity]
 *  - 20: the watch history (List<MediaItem>) for the history screen's list
 *  - 21: the watch history for the home screen's strip
 *  - 23: a search's results (List<MediaItem>) for the search screen's list of [target], a
 *    [SearchViewModel]
 *  - 25: a tap on the home strip's tile at this position (Int) of [target], a [HomePreviewAdapter]
 */
class ActionWrapper(val target: Any, val kind: Int) : Lambda<Any?>(1), (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            19 -> (target as BaseVideoListActivity).updateSelectionTitle(p1 as Int)
            20 -> {
                val activity = target as BaseVideoListActivity
                activity.hideProgress()
                activity.adapter.submitList(p1 as List<MediaItem>?)
            }
            21 -> {
                val home = target as HomeActivity
                home.mWatchHistoryThumbnailAdapter.submitList(p1 as List<MediaItem>?)
            }
            23 -> (target as SearchViewModel).queryState.postValue(p1 as List<MediaItem>)
            25 -> {
                val adapter = target as HomePreviewAdapter
                val position = p1 as Int
                // A stale position (the row left the list) is ignored.
                if (position in 0 until adapter.currentList.size) {
                    adapter.dataSource.invoke(adapter.currentList[position], position)
                }
            }
        }
        return Unit
    }
}
