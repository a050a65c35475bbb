package app.diagnostics

import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ActionMode
import app.analytics.EventManager
import app.video.DirectoryVideoLoader
import app.videolist.DirectoryListFragment
import app.videolist.VideoActionClickListener
import com.lantarix.pivideoplayer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The folders tab's selection bar (action mode), started by a long press on a folder: [kind] 12,
 * the app's kind of this merged class (its other kinds are library internals nothing here builds).
 * Select all keeps the bar open; play, share and delete act on the selected folders and close it,
 * and closing it clears the selection.
 */
class MultiCallbackAdapter(val fragment: DirectoryListFragment, val kind: Int) : ActionMode.Callback {

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.menuInflater.inflate(R.menu.menu_video_list_action_mode, menu)
        DirectoryListFragment.selectionMode = true
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        val adapter = fragment.adapter
        val tracker = adapter.selectionTracker
        if (item.itemId != R.id.action_select_all && tracker.selectedKeys.isEmpty()) {
            mode.finish()
            return true
        }
        val selected = tracker.selectedItems(adapter.currentList)
        val action = when (item.itemId) {
            R.id.action_select_all -> {
                tracker.selectAll(adapter.currentList)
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
                // The content URIs are looked up off the main thread; the observer shares them.
                val loader = DirectoryVideoLoader(selected, fragment.requireContext().applicationContext, fragment.directoryListViewModel)
                GlobalScope.launch(Dispatchers.IO) { loader.load() }
                "share"
            }
            R.id.action_delete -> {
                // The user has to answer yes or no.
                val dialog = AlertDialog.Builder(fragment.requireContext())
                    .setTitle(R.string.dialog_title_delete)
                    .setMessage(fragment.getString(R.string.dialog_message_delete_folders, selected.size))
                    .setPositiveButton(android.R.string.yes, VideoActionClickListener(fragment, ArrayList(selected), 0))
                    .setNegativeButton(android.R.string.no, null)
                    .setCancelable(false)
                    .create()
                dialog.show()
                dialog.findViewById<TextView>(android.R.id.message)?.textDirection = View.TEXT_DIRECTION_LOCALE
                "delete"
            }
            else -> ""
        }
        val selectedCount = tracker.selectedKeys.size
        if (item.itemId != R.id.action_select_all) mode.finish()
        EventManager.logActionEvent(selectedCount, action, "directory_list_fragment")
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        DirectoryListFragment.selectionMode = false
        val tracker = fragment.adapter.selectionTracker
        val indices = tracker.removeSelectedIndices(fragment.adapter.currentList)
        tracker.selectedKeys.clear()
        for (index in indices) fragment.adapter.notifyItemChanged(index)
        fragment.actionMode = null
    }
}
