package app.videolist

import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.Fragment
import app.analytics.EventManager
import app.media4.PlaybackLauncher
import app.media4.VideoUtils
import app.records.toVideoRecord
import com.lantarix.pivideoplayer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File

/**
 * The selection bar (action mode) of the home tabs, started by a long press on a row: [kind] 12
 * serves the folders tab ([DirectoryListFragment]), any other kind the videos tab
 * ([VideoListFragment]). Select all keeps the bar open; play, share and delete act on the
 * selection and close it, and closing it clears the selection.
 */
class ListActionModeCallback(val target: Fragment, val kind: Int) : ActionMode.Callback {

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.menuInflater.inflate(R.menu.menu_video_list_action_mode, menu)
        if (kind == 12) DirectoryListFragment.selectionMode = true else (target as VideoListFragment).selectionMode = true
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        if (kind == 12) onFolderAction(target as DirectoryListFragment, mode, item) else onVideoAction(target as VideoListFragment, mode, item)
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        if (kind == 12) {
            val fragment = target as DirectoryListFragment
            DirectoryListFragment.selectionMode = false
            val tracker = fragment.adapter.selectionTracker
            val indices = tracker.removeSelectedIndices(fragment.adapter.currentList)
            tracker.selectedKeys.clear()
            for (index in indices) fragment.adapter.notifyItemChanged(index)
            fragment.actionMode = null
        } else {
            val fragment = target as VideoListFragment
            fragment.selectionMode = false
            fragment.adapter.clearSelection()
            fragment.actionMode = null
        }
    }

    private fun onVideoAction(fragment: VideoListFragment, mode: ActionMode, item: MenuItem) {
        val adapter = fragment.adapter
        // Any action other than select-all with nothing selected just closes the mode, and no
        // event is logged.
        if (item.itemId != R.id.action_select_all && adapter.selectedCount == 0) {
            mode.finish()
            return
        }
        val action = when (item.itemId) {
            R.id.action_select_all -> {
                adapter.currentList.forEach { adapter.selectionTracker.selectedKeys.add(adapter.selectionTracker.keySelector(it)) }
                adapter.notifyItemRangeChanged(0, adapter.itemCount)
                fragment.updateActionModeTitle(adapter.selectedCount)
                ""
            }
            R.id.action_play -> {
                PlaybackLauncher.startPlayback(fragment.mActivity, ArrayList(adapter.selectedItems.map { it.toVideoRecord() }))
                "play"
            }
            R.id.action_share -> {
                fragment.viewModel.shareVideos(adapter.selectedItems)
                "share"
            }
            R.id.action_delete -> {
                // The copy outlives the selection, which finish() clears before the user answers.
                val selectedList = ArrayList(adapter.selectedItems)
                confirmDelete(fragment, adapter.selectedCount, VideoListDialogListener(fragment, selectedList, 1))
                "delete"
            }
            else -> ""
        }
        // The count is read before finish(), which clears the selection.
        val selectedCount = adapter.selectedCount
        if (item.itemId != R.id.action_select_all) mode.finish()
        EventManager.logActionEvent(selectedCount, action, "video_list_fragment")
    }

    private fun onFolderAction(fragment: DirectoryListFragment, mode: ActionMode, item: MenuItem) {
        val adapter = fragment.adapter
        val tracker = adapter.selectionTracker
        if (item.itemId != R.id.action_select_all && tracker.selectedKeys.isEmpty()) {
            mode.finish()
            return
        }
        val selected = tracker.selectedItems(adapter.currentList)
        val action = when (item.itemId) {
            R.id.action_select_all -> {
                adapter.currentList.forEach { tracker.selectedKeys.add(tracker.keySelector(it)) }
                adapter.notifyItemRangeChanged(0, adapter.itemCount)
                fragment.updateActionModeTitle(tracker.selectedKeys.size)
                ""
            }
            R.id.action_play -> {
                // The folders tab's observer plays the videos of these folders.
                fragment.directoryListViewModel.directories.setValue(selected)
                "play"
            }
            R.id.action_share -> {
                val context = fragment.requireContext().applicationContext
                val videos = selected.flatMap { it.videos }
                // The content URIs are looked up off the main thread; the observer shares them.
                GlobalScope.launch(Dispatchers.IO) {
                    fragment.directoryListViewModel.videos.postValue(
                        ArrayList(videos.mapNotNull { VideoUtils.getMediaUri(context, File(it.path)) }))
                }
                "share"
            }
            R.id.action_delete -> {
                confirmDelete(fragment, selected.size, VideoActionClickListener(fragment, ArrayList(selected), 0))
                "delete"
            }
            else -> ""
        }
        val selectedCount = tracker.selectedKeys.size
        if (item.itemId != R.id.action_select_all) mode.finish()
        EventManager.logActionEvent(selectedCount, action, "directory_list_fragment")
    }

    /** Asks before deleting; the user has to answer yes or no. */
    private fun confirmDelete(fragment: Fragment, count: Int, onYes: android.content.DialogInterface.OnClickListener) {
        val context = fragment.requireContext()
        val dialog = AlertDialog.Builder(context)
            .setTitle(R.string.dialog_title_delete)
            .setMessage(context.getString(R.string.dialog_message_delete, count))
            .setPositiveButton(android.R.string.yes, onYes)
            .setNegativeButton(android.R.string.no, null)
            .setCancelable(false)
            .create()
        dialog.show()
        dialog.findViewById<TextView>(android.R.id.message)?.textDirection = View.TEXT_DIRECTION_LOCALE
    }
}
