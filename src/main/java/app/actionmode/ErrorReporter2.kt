package app.actionmode

import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ActionMode
import app.analytics.EventManager
import app.listeners.BaseVideoListActivity
import app.listeners.ProgressDialogClickListener
import app.media4.PlaybackLauncher
import app.records.toVideoRecord
import com.lantarix.pivideoplayer.R

/**
 * The selection bar (action mode) of the folder and history screens ([BaseVideoListActivity]),
 * started by a long press on a row. Select all keeps the bar open; play, share and delete act
 * on the selection and close it, and closing it clears the selection.
 */
class ErrorReporter2(val activity: BaseVideoListActivity) : ActionMode.Callback {

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.menuInflater.inflate(R.menu.menu_video_list_action_mode, menu)
        activity.isSelectionMode = true
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        val adapter = activity.adapter
        // Any action other than select-all with nothing selected just closes the mode, and no
        // event is logged.
        if (item.itemId != R.id.action_select_all && adapter.selectedCount == 0) {
            mode.finish()
            return true
        }
        val action = when (item.itemId) {
            R.id.action_select_all -> {
                adapter.selectionTracker.selectAll(adapter.currentList)
                adapter.notifyItemRangeChanged(0, adapter.itemCount)
                adapter.selectionListener?.invoke(adapter.selectedCount)
                ""
            }
            R.id.action_play -> {
                PlaybackLauncher.startPlayback(activity, ArrayList(adapter.selectedItems.map { it.toVideoRecord() }))
                "play"
            }
            R.id.action_share -> {
                activity.videoListViewModel.shareVideos(adapter.selectedItems)
                "share"
            }
            R.id.action_delete -> {
                // The copy outlives the selection, which finish() clears before the user answers;
                // the user has to answer yes or no.
                val dialog = AlertDialog.Builder(activity)
                    .setTitle(R.string.dialog_title_delete)
                    .setMessage(activity.getString(R.string.dialog_message_delete, adapter.selectedCount))
                    .setPositiveButton(android.R.string.yes, ProgressDialogClickListener(activity, ArrayList(adapter.selectedItems), 0))
                    .setNegativeButton(android.R.string.no, null)
                    .setCancelable(false)
                    .create()
                dialog.show()
                dialog.findViewById<TextView>(android.R.id.message)?.textDirection = View.TEXT_DIRECTION_LOCALE
                "delete"
            }
            else -> ""
        }
        // The count is read before finish(), which clears the selection.
        val selectedCount = adapter.selectedCount
        if (item.itemId != R.id.action_select_all) mode.finish()
        EventManager.logActionEvent(selectedCount, action, activity.listType)
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        activity.isSelectionMode = false
        activity.adapter.clearSelection()
        activity.actionMode = null
    }
}
