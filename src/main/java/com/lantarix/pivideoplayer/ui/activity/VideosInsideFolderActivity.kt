/*
 * Shows the videos of one folder, taking the folder path from the intent extra
 * "selected_folder_path" or, after recreation, from the saved bundle under the same key. The
 * activity is registered as a java.util.Observer of the preference notifier from onCreate until
 * onDestroy; each notification re-sorts the list and flags a scroll reset that refreshList
 * consumes once. File and directory delete statuses are observed as LiveData tied to this
 * lifecycle. The options menu opens search, either as a dialog or as SearchActivity, and a sort
 * popup.
 */
package com.lantarix.pivideoplayer.ui.activity

import app.listeners.BaseVideoListActivity
import app.listeners.FolderVideosObserver
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.media.session.PrefsHolder
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import android.widget.PopupMenu
import app.model.MediaItem
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.helpers.SortHelper
import flags.FeatureFlagUtil
import pi.logger.LogHelper
import app.prefs.PreferenceNotifier as VideoStoreObservable
import app.media4.StoragePermissionHelper
import app.video.data.VideoFileRemover
import app.videolist.SearchDialogFragment
import java.util.Observable
import java.util.Observer

class VideosInsideFolderActivity : BaseVideoListActivity(), Observer {
    /**
     * Set by update() and cleared by refreshList(), so each notification causes at most one jump
     * to the top.
     */
    var needsScrollPositionReset = false
    /**
     * Filled only in onRestoreInstanceState; update() checks isInitialized so sorting never
     * touches an unset list.
     */
    lateinit var videoList: ArrayList<MediaItem>
    val folderLogTag = LogHelper.toLogTag("VideosInsideFolderActivity")
    /**
     * Stays empty when no path arrives, and then loadData leaves the title unchanged.
     */
    var folderPath: String = ""

    override val listType: String
        get() = "folder_videos_page"

    override val isSelectionEnabled: Boolean
        get() = true

    override fun refreshList() {
        // Scroll back to the top after the list was refreshed by a change notification
        if (needsScrollPositionReset) {
            needsScrollPositionReset = false
            (binding.recycler as RecyclerView).scrollToPosition(0)
        }
    }

    override fun loadData() {
        // Show the folder name as the title
        if (folderPath.length > 0) {
            val actionBar = supportActionBar
            // File.name gives the last path segment, e.g. "/storage/emulated/0/Movies" becomes
            // "Movies".
            actionBar?.setTitle(
                java.io.File(folderPath).name
            )
        }
    }

    fun sortVideos() {
        val model = videoListViewModel
        val videos = videoList
        // With no stored value both keys read 1, so the third argument below is false; it is true
        // only when "sortOrder" holds 0.
        val sortParameter = PrefsHolder.store.preferences.getInt("sortParameter", 1)
        model.sortVideos(
            sortParameter,
            videos,
            PrefsHolder.store.preferences.getInt("sortOrder", 1) == 0
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val data = intent
        // A missing extra leaves folderPath empty, and a null extra is mapped to "" as well.
        if (data != null && data.hasExtra("selected_folder_path")) {
            val stringExtra = data.getStringExtra("selected_folder_path")
            folderPath = stringExtra ?: ""
        }

        // Paired with deleteObserver in onDestroy; without that, the notifier would keep a
        // reference to this activity and call update() on it after it is destroyed.
        VideoStoreObservable.addObserver(this)

        // Both delete streams use the same observer class, told apart by the second argument (1
        // here, 0 below).
        VideoFileRemover.videoDeleteStatus.observe(
            this, FolderVideosObserver(
                this, 1
            )
        )

        VideoFileRemover.directoryDeleteStatus.observe(
            this, FolderVideosObserver(
                this, 0
            )
        )
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(2131623948, menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        VideoStoreObservable.deleteObserver(
            this
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        if (itemId == R.id.action_search) {
            // The dialog path needs the flag to be exactly true (null counts as off) and API level
            // 34 or higher.
            val enhancedUi = FeatureFlagUtil.partialAccessFlag.value == true
            val sdkInt = Build.VERSION.SDK_INT
            if (enhancedUi && sdkInt >= 34) {
                val fm: FragmentManager = supportFragmentManager
                // Showing a dialog after state is saved would throw, so the tap is still consumed
                // but nothing opens.
                if (!fm.isStateSaved) {
                    // Flushing pending transactions lets the tag lookup see a dialog shown by an
                    // earlier tap, so a quick double tap adds only one dialog.
                    fm.executePendingTransactions()

                    if (fm.findFragmentByTag("SearchVideosDialogFragment") == null) {
                        val dialog = SearchDialogFragment()
                        dialog.show(fm, "SearchVideosDialogFragment")
                        return true
                    }
                }
                return true
            }
            // Used whenever the flag or API condition fails.
            val intent = Intent(this, SearchActivity::class.java)
            startActivity(intent)
            return true
        }
        if (itemId == R.id.action_sort) {
            val top = findViewById<View>(R.id.action_sort)

            val popup = PopupMenu(this, top)
            val sortMenu = popup.menu
            popup.menuInflater.inflate(2131623947, sortMenu)

            SortHelper.updateSortMenu(
                sortMenu
            )

            // The popup needs the sort action view as its anchor.
            popup.show()

            popup.setOnMenuItemClickListener { sortItem ->
                // The list re-sorts through update() when the key changes.
                SortHelper.onSortItemSelected(sortItem, "folder_videos")
                // An action view that refuses to expand keeps the popup open after a pick.
                sortItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
                sortItem.setActionView(View(this))
                sortItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                    override fun onMenuItemActionExpand(item: MenuItem) = false
                    override fun onMenuItemActionCollapse(item: MenuItem) = false
                })
                // Returning false leaves the click unconsumed by this listener.
                false
            }

            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState)
        // Restore state members from saved instance
        val savedPath = savedInstanceState.getString("selected_folder_path", "")
        folderPath = savedPath
        // With an empty saved path, neither the title nor the list is rebuilt.
        if (savedPath.length > 0) {
            loadData()
            if (folderPath.length > 0) {
                //load the content
                val folderVideos = VideoFileRemover.database?.folderCache?.get(folderPath)?.videos
                    ?: emptyList<MediaItem>()
                // If the database, folder cache or folder entry is null, the list starts empty;
                // otherwise it is a new ArrayList built from the cached videos.
                videoList = ArrayList(
                    folderVideos
                )
                sortVideos()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        //we'd have finished the app if permission revoked
        if (!StoragePermissionHelper.hasAnyVideoAccess(this)) {
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Save custom values into the bundle
        outState.putString("selected_folder_path", folderPath)
    }

    override fun update(
        o: Observable?,
        arg: Any?
    ) {
        LogHelper.logInfo(
            folderLogTag,
            "update --> actually going to refresh list"
        )
        // Notifications from any other Observable, or those arriving before the list exists, are
        // only logged.
        if (o is VideoStoreObservable && ::videoList.isInitialized) {
            // The flag is set before sorting so that the next refreshList call scrolls back to the
            // top.
            needsScrollPositionReset = true
            sortVideos()
        }
    }
}
