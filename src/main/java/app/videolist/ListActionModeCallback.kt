package app.videolist

import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ActionMode
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import app.listeners.BaseVideoListActivity
import app.listeners.ProgressDialogClickListener
import app.model.MediaItem
import app.video.VideoListViewModel
import com.lantarix.pivideoplayer.ui.adapters.VideoFilesAdapter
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
 * The selection bar (action mode) of the video lists, started by a long press on a row: [kind] 12
 * serves the folders tab ([DirectoryListFragment]), 1 the folder and history screens
 * ([BaseVideoListActivity]), any other kind the videos tab ([VideoListFragment]). Select all keeps
 * the bar open; play, share and delete act on the selection and close it, and closing it clears
 * the selection.
 */
class ListActionModeCallback(val target: Any, val kind: Int) : ActionMode.Callback {

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.menuInflater.inflate(R.menu.menu_video_list_action_mode, menu)
        when (kind) {
            12 -> DirectoryListFragment.selectionMode = true
            1 -> (target as BaseVideoListActivity).isSelectionMode = true
            else -> (target as VideoListFragment).selectionMode = true
        }
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        when (kind) {
            12 -> onFolderAction(target as DirectoryListFragment, mode, item)
            1 -> {
                val activity = target as BaseVideoListActivity
                onVideoAction(activity, activity.adapter, activity.videoListViewModel, mode, item, activity.listType) { list ->
                    ProgressDialogClickListener(activity, list, 0)
                }
            }
            else -> {
                val fragment = target as VideoListFragment
                onVideoAction(fragment.mActivity, fragment.adapter, fragment.viewModel, mode, item, "video_list_fragment") { list ->
                    VideoListDialogListener(fragment, list, 1)
                }
            }
        }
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
        } else if (kind == 1) {
            val activity = target as BaseVideoListActivity
            activity.isSelectionMode = false
            activity.adapter.clearSelection()
            activity.actionMode = null
        } else {
            val fragment = target as VideoListFragment
            fragment.selectionMode = false
            fragment.adapter.clearSelection()
            fragment.actionMode = null
        }
    }

    private fun onVideoAction(
        activity: Activity,
        adapter: VideoFilesAdapter,
        viewModel: VideoListViewModel,
        mode: ActionMode,
        item: MenuItem,
        source: String,
        onDeleteConfirmed: (ArrayList<MediaItem>) -> DialogInterface.OnClickListener,
    ) {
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
                adapter.selectionListener?.invoke(adapter.selectedCount)
                ""
            }
            R.id.action_play -> {
                PlaybackLauncher.startPlayback(activity, ArrayList(adapter.selectedItems.map { it.toVideoRecord() }))
                "play"
            }
            R.id.action_share -> {
                viewModel.shareVideos(adapter.selectedItems)
                "share"
            }
            R.id.action_delete -> {
                // The copy outlives the selection, which finish() clears before the user answers.
                val selectedList = ArrayList(adapter.selectedItems)
                confirmDelete(activity, adapter.selectedCount, onDeleteConfirmed(selectedList))
                "delete"
            }
            else -> ""
        }
        // The count is read before finish(), which clears the selection.
        val selectedCount = adapter.selectedCount
        if (item.itemId != R.id.action_select_all) mode.finish()
        EventManager.logActionEvent(selectedCount, action, source)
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
                confirmDelete(fragment.requireContext(), selected.size, VideoActionClickListener(fragment, ArrayList(selected), 0))
                "delete"
            }
            else -> ""
        }
        val selectedCount = tracker.selectedKeys.size
        if (item.itemId != R.id.action_select_all) mode.finish()
        EventManager.logActionEvent(selectedCount, action, "directory_list_fragment")
    }

    /** Asks before deleting; the user has to answer yes or no. */
    private fun confirmDelete(context: Context, count: Int, onYes: DialogInterface.OnClickListener) {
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
