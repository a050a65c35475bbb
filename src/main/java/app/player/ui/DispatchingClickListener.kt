/*
 * Routes a view click to one action, chosen by an integer kind, and casts the stored target to the
 * type that kind expects. Kinds 16 and 18 to 23 only close a dialog or sheet. Kind 0 opens the
 * subtitle file picker and then dismisses. Kind 14 passes the holder's current adapter position to
 * its click handler. Kind 17 either shows an error or logs a storage prompt and opens the
 * full-access guide. Every kind without its own branch completes a pending app update.
 */
package app.player.ui

import android.support.v4.media.session.PrefsHolder
import android.view.View
import app.analytics.EventManager
import app.callbacks.NavigationCallback
import app.media4.StoragePermissionHelper
import app.ui.holders.HomeViewHolder
import app.videolist.AboutDialogFragment
import app.videolist.DirectoryListFragment
import app.videolist.ExitBottomSheetFragment
import app.videolist.FolderVideosDialogFragment
import app.videolist.HistoryVideosDialogFragment
import app.videolist.SearchDialogFragment
import app.videolist.SettingsDialogFragment
import app.videolist.WebViewDialogFragment
import com.lantarix.pivideoplayer.update.UpdateNudgeManager

/** Click listener that runs the action selected by [kind] on [target]. */
class DispatchingClickListener(
    val target: Any,
    val kind: Int
) : View.OnClickListener {
    /**
     * Each kind expects a different target type; a target of the wrong type throws
     * ClassCastException here. (Kinds 1 to 13 and 15 were media3 control-view and ad SDK click
     * lambdas merged into this class; the app never builds them.)
     */
    override fun onClick(view: View) {
        // Any kind without a branch here, including negative values, falls to the else branch and
        // is cast to UpdateNudgeManager.
        when (kind) {
            0 -> {
                val dialog = target as SubtitleDialog
                // This does the same as the load-file button in SubtitleDialog.onCreate.
                dialog.player.showSubtitleFilePicker()
                dialog.dismiss()
            }
            14 -> {
                val holder = target as HomeViewHolder
                // The position is read at click time, so it matches the holder's current binding.
                // It is passed on unchecked, so the handler must cope with
                // RecyclerView.NO_POSITION.
                holder.clickHandler.invoke(holder.getBindingAdapterPosition())
            }
            16 -> (target as AboutDialogFragment).dismiss()
            17 -> {
                val fragment = target as DirectoryListFragment
                // With partial media access the user only sees the error; the prompt is logged and
                // the guide shown only when access is not partial.
                if (DirectoryListFragment.isPartialMediaAccessGranted()) {
                    fragment.showError()
                } else {
                    // The event is logged before the activity check, so it is recorded even when
                    // the fragment is detached and no guide appears.
                    EventManager.trackStoragePrompt("strip", "allow_click", "folders")
                    val activity = fragment.activity
                    if (activity != null) {
                        // The guide needs an activity, so nothing is shown while the fragment is
                        // not attached.
                        StoragePermissionHelper.showFullAccessGuide(activity, "folders", NavigationCallback(activity, 8), null)
                    }
                }
            }
            18 -> (target as ExitBottomSheetFragment).dismissSheet()
            19 -> (target as FolderVideosDialogFragment).dismiss()
            20 -> (target as HistoryVideosDialogFragment).dismiss()
            21 -> (target as SearchDialogFragment).dismiss()
            22 -> (target as SettingsDialogFragment).dismiss()
            23 -> (target as WebViewDialogFragment).dismiss()
            else -> {
                val manager = target as UpdateNudgeManager
                // If no version code is stored, 0 is sent in the event parameters.
                val versionCode = PrefsHolder.store.preferences.getInt("update_nudge_flow_version_code", 0)
                UpdateNudgeManager.trackEvent("complete_requested", UpdateNudgeManager.buildVersionParams(versionCode))
                // The completion request is sent after the event is logged, so the event is
                // recorded even if completion then fails.
                manager.appUpdateManager.completeUpdate()
            }
        }
    }
}
