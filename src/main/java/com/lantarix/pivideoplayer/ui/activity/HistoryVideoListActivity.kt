/*
 * Shows the history page as a video list with selection turned off. The list content comes from
 * the LiveData of recent videos that onCreate observes, not from refreshList or loadData. The
 * options menu shows a clear-history action with a white title, and choosing it opens a yes/no
 * confirmation dialog whose positive button is handled by DialogClickListener.
 */
package com.lantarix.pivideoplayer.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.actions.ActionWrapper
import app.listeners.BaseVideoListActivity
import app.listeners.DialogClickListener
import app.listeners.LiveDataFunctionObserver
import pi.logger.LogHelper
import app.playback.util.MediaHelper
import com.lantarix.pivideoplayer.R

class HistoryVideoListActivity : BaseVideoListActivity() {

    private val TAG = LogHelper.toLogTag("HistoryVideoListActivity")

    override val isSelectionEnabled: Boolean = false

    /**
     * Left empty because updates reach the list through the observer registered in onCreate.
     */
    override fun refreshList() {}

    override fun loadData() {
        // The title is set only when an action bar exists.
        val actionBar = this.supportActionBar ?: return
        actionBar.title = getString(R.string.history)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val recentVideos = MediaHelper.getRecentVideos()
        // Observing with this activity as lifecycle owner means updates arrive only while it is
        // active, and the observer is removed on destroy.
        recentVideos.observe(this, LiveDataFunctionObserver(ActionWrapper(this, 20), 0))
    }

    override val listType: String = "history_page"

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_video_list, menu)
        val clearHistoryTitle = SpannableString(getString(R.string.clear_history_action))
        // The span covers the whole title, so the text is white whatever the theme's menu color.
        clearHistoryTitle.setSpan(ForegroundColorSpan(Color.WHITE), 0, clearHistoryTitle.length, 0)
        // If the menu or item is missing, no title is set, but the method still returns true.
        menu?.findItem(R.id.menu_clear_history)?.title = clearHistoryTitle
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_clear_history) {
            val alertDialog = AlertDialog.Builder(this).apply {
                setTitle(R.string.clear_history_action)
                setMessage(R.string.clear_history_message)
                setPositiveButton(android.R.string.yes, DialogClickListener(this@HistoryVideoListActivity, 0))
                setNegativeButton(android.R.string.no, null)
                setCancelable(true)
            }.create()

            alertDialog.show()
            // The message view exists only after show(), so it is looked up afterwards. If it is
            // not found, the dialog stays as it is.
            val message = alertDialog.findViewById<TextView?>(android.R.id.message) ?: return true
            // The text direction follows the locale rather than the first strong character of the
            // text.
            message.textDirection = View.TEXT_DIRECTION_LOCALE
            return true
        }
        // All other items go to the base class.
        return super.onOptionsItemSelected(item)
    }
}
