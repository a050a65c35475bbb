/*
 * Builds the watch-history confirmation as an AlertDialog on the given activity; only the positive
 * button acts, showing a toast and then asking VideoRecordsUtil to clear the records.
 */
package com.lantarix.pivideoplayer.ui.dialogs

import android.app.Activity
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.media4.SharedResourceFactory
import app.media4.VideoRecordsUtil
import com.lantarix.pivideoplayer.R

/** The app's confirmation dialogs. */
object InfoDialog {
    /** Asks before clearing the watch history; yes clears it off the main thread. */
    fun showCleanVideoHistoryDialog(activity: Activity) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.clear_history_action)
            .setMessage(R.string.clear_history_message)
            .setPositiveButton(android.R.string.yes) { _, _ ->
                Toast.makeText(activity, R.string.playlist_cleared, Toast.LENGTH_SHORT).show()
                // The toast comes before this call, so it shows before clearing is even requested.
                VideoRecordsUtil.clearRecords(SharedResourceFactory.CLEAR_HISTORY)
            }
            .setNegativeButton(android.R.string.no, null)
            .setCancelable(true)
            .show()
    }
}
