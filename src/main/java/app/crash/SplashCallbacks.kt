/*
 * Drives the contextual selection bar of a video list and applies splash-screen theme attributes,
 * through one shared `target` field that is cast to `VideoListFragment` by the action-mode
 * callbacks and to `SplashActivity` by the theme helpers, so each instance must be built with the
 * right kind of target for the methods it will serve. The action mode runs in order:
 * onCreateActionMode turns selection mode on and inflates the menu, onActionItemClicked acts on
 * the adapter's selected items, and onDestroyActionMode resets the fragment's mode fields and
 * clears the selection.
 */
package app.crash

import androidx.appcompat.view.ActionMode
import android.content.res.Resources
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.ui.activity.SplashActivity
import app.analytics.EventManager
import app.media4.PlaybackLauncher
import app.records.toVideoRecord
import app.videolist.VideoListDialogListener
import app.videolist.VideoListFragment

class SplashCallbacks : ActionMode.Callback {

    // Shared state; its type depends on which callback this instance serves.
    @JvmField
    var target: Any? = null

    constructor()

    constructor(target: Any?) {
        this.target = target
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        val fragment = target as VideoListFragment
        // With no live action mode on the fragment the click is consumed silently, with no action
        // and no logged event.
        val actionMode = fragment.actionMode ?: return true
        // Select-all is exempt so it can still run when nothing is selected; any other item with
        // zero selected just closes the mode.
        if (item.itemId != R.id.action_select_all) {
            if (fragment.adapter.selectedCount == 0) {
                actionMode.finish()
                return true
            }
        }
        val action: String
        when (item.itemId) {
            R.id.action_select_all -> {
                val adapter = fragment.adapter
                // Skips reselecting when everything is already selected, e.g. 5 of 5, but the
                // title is still refreshed below.
                if (adapter.selectedCount < adapter.itemCount) {
                    val currentList = adapter.currentList
                    adapter.selectionTracker.selectAll(currentList)
                    // Rebinds every row so each one shows its new checked state.
                    adapter.notifyItemRangeChanged(0, adapter.itemCount)
                }
                fragment.updateActionModeTitle(fragment.adapter.selectedCount)
                action = ""
            }
            R.id.action_play -> {
                val activity = fragment.mActivity
                val selectedList = fragment.adapter.selectedItems
                // Playback starts at index 0 of the selected items, each converted with
                // toVideoRecord.
                PlaybackLauncher.startPlayback(
                    activity,
                    ArrayList(selectedList.map { it.toVideoRecord() }),
                    0,
                )
                action = "play"
            }
            R.id.action_share -> {
                val viewModel = fragment.viewModel
                viewModel.shareVideos(fragment.adapter.selectedItems)
                action = "share"
            }
            R.id.action_delete -> {
                // A copy is taken because finish below triggers onDestroyActionMode, which clears
                // the adapter selection before the user answers the dialog.
                val selectedList = ArrayList(fragment.adapter.selectedItems)
                val builder = AlertDialog.Builder(fragment.mActivity)
                builder.setTitle(2131886203)
                builder.setMessage(fragment.mActivity.getString(
                    2131886471,
                    fragment.adapter.selectedCount
                ))
                val dialogBuilder = builder.setPositiveButton(
                    android.R.string.yes,
                    VideoListDialogListener(fragment, selectedList, 1)
                )
                    .setNegativeButton(android.R.string.no, null)
                // The user must pick yes or no; the dialog cannot be dismissed by back or an
                // outside tap.
                dialogBuilder.setCancelable(false)
                val alertDialog = dialogBuilder.create()
                alertDialog.show()
                // The message view is looked up only after show(), once the dialog's content
                // exists; a null result is tolerated.
                val viewById = alertDialog.findViewById<View>(android.R.id.message) as TextView?
                viewById?.setTextDirection(View.TEXT_DIRECTION_LOCALE)
                action = "delete"
            }
            else -> action = ""
        }
        // Read before finish, since onDestroyActionMode clears the selection, so the logged count
        // is the one at click time.
        val selectedCount = fragment.adapter.selectedCount
        // Select-all keeps the mode open so the user can go on to another action.
        if (item.itemId != R.id.action_select_all) {
            actionMode.finish()
        }
        EventManager.logActionEvent(selectedCount, action, "video_list_fragment")
        return true
    }

    // onApplyWindowInsets: appcompat status-guard insets, moved to SplashCallbacksSdkInternals.kt
    fun applySplashTheme() {
        val typedValue = TypedValue()
        // The same TypedValue is reused by every resolve, and applyThemeOverride overwrites it
        // again.
        val theme = (target as SplashActivity).theme
        theme.resolveAttribute(R.attr.windowSplashScreenBackground, typedValue, true)
        if (theme.resolveAttribute(R.attr.windowSplashScreenAnimatedIcon, typedValue, true)) {
            theme.getDrawable(typedValue.resourceId)
        }
        theme.resolveAttribute(R.attr.splashScreenIconSize, typedValue, true)
        applyThemeOverride(theme, typedValue)
    }

    fun applyThemeOverride(theme: Resources.Theme, typedValue: TypedValue) {
        // The post-splash theme is applied only when the attribute resolves to a nonzero resource
        // id.
        if (theme.resolveAttribute(R.attr.postSplashScreenTheme, typedValue, true)) {
            val styleRes = typedValue.resourceId
            if (styleRes != 0) {
                (target as SplashActivity).setTheme(styleRes)
            }
        }
    }

    // onMenuItemClick, loadCachedSettings, removeFinished, handleUncaughtException, readId3Tag, registerHandler, logEvent, handleEvent, handleAll: SDK internals, moved to SplashCallbacksSdkInternals.kt
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        (target as VideoListFragment).selectionMode = true
        val inflater = mode.getMenuInflater()
        // Returning true lets the action mode be shown with this menu.
        inflater.inflate(2131623944, menu)
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        val fragment = target as VideoListFragment
        fragment.selectionMode = false
        // Clearing actionMode makes later clicks return early at the null check in
        // onActionItemClicked.
        fragment.actionMode = null
        fragment.adapter.clearSelection()
    }

    // tickAll: Compose HitPathTracker, moved to SplashCallbacksSdkInternals.kt
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        return true
    }

    // companion getImageList: Measurement event JSON, moved to SplashCallbacksSdkInternals.kt
}
