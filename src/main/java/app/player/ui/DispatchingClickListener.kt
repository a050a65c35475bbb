package app.player.ui

import android.support.v4.media.session.b_2
import android.view.View
import androidx.media3.ui.PlayerControlView
import app.analytics.EventManager
import app.callbacks.NavigationCallback
import app.media4.StoragePermissionHelper
import app.player.events.PaidEventListener
import app.player.ui2.ControlsHolder
import app.player.ui2.OptionViewHolder
import app.player.ui2.PlayerLayoutState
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
     * ClassCastException here.
     */
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val dialog = target as SubtitleDialog
                // The picker is shown before the dialog is dismissed, while the dialog's player
                // reference is still in use.
                dialog.player.showSubtitleFilePicker()
                dialog.dismiss()
            }
            1 -> {
                val controlView = target as PlayerControlView
                // Passes the inverse of the current r0 value.
                controlView.p(!controlView.r0)
            }
            2 -> {
                val controlView = (target as ControlsHolder).controlView
                val player = controlView.q0
                // Runs only with a player that passes R0(29); otherwise nothing changes and the
                // dialog stays open.
                if (player != null && player.R0(29)) {
                    val params = player.A0().a().d(1).l(1, false).b()
                    player.Q(params)
                    val text = controlView.getResources().getString(2131886291)
                    // Replaces slot 1 of the menu text array so the menu shows the new selection's
                    // text.
                    controlView.m.j[1] = text
                    controlView.r.dismiss()
                }
            }
            3 -> {
                val holder = target as OptionViewHolder
                val adapterPosition = holder.getBindingAdapterPosition()
                val controls = holder.controls
                val anchorView = controls.G
                // Only positions 0 and 1 open a submenu; any other position, including an unbound
                // holder, dismisses the menu.
                if (adapterPosition == 0) {
                    controls.e(controls.n, anchorView)
                } else if (adapterPosition == 1) {
                    controls.e(controls.p, anchorView)
                } else {
                    controls.r.dismiss()
                }
            }
            4 -> {
                val controlView = (target as ControlsHolder).controlView
                val player = controlView.q0
                // Same guard as kind 2: no player, or R0(29) false, leaves the dialog open.
                if (player != null && player.R0(29)) {
                    val params = player.A0().a().d(3).g().i().k().b()
                    player.Q(params)
                    controlView.r.dismiss()
                }
            }
            5 -> {
                val holder = target as PlayerLayoutState
                // Callbacks are reset on every click, including clicks from views other than the
                // two matched below.
                holder.resetHideCallbacks()
                if (view.getId() == 2131362107) {
                    holder.showAnimator.start()
                } else if (view.getId() == 2131362106) {
                    holder.hideAnimator.start()
                }
            }
            14 -> {
                val holder = target as HomeViewHolder
                holder.clickHandler.invoke(holder.getBindingAdapterPosition())
            }
            16 -> (target as AboutDialogFragment).dismiss()
            17 -> {
                val fragment = target as DirectoryListFragment
                if (DirectoryListFragment.isPartialMediaAccessGranted()) {
                    fragment.showError()
                } else {
                    // The prompt is tracked before the activity check, so it is logged even when
                    // no permission request follows.
                    EventManager.trackStoragePrompt("strip", "allow_click", "folders")
                    val activity = fragment.activity
                    if (activity != null) {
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
                // Every kind outside 0 to 23, negatives included, lands here and expects an
                // UpdateNudgeManager.
                val manager = target as UpdateNudgeManager
                // Falls back to 0 when no version code is stored.
                val versionCode = b_2.b.preferences.getInt("update_nudge_flow_version_code", 0)
                UpdateNudgeManager.trackEvent("complete_requested", UpdateNudgeManager.buildVersionParams(versionCode))
                val task = manager.appUpdateManager.completeUpdate()
                // A failed install request reaches the listener.
                task.addOnFailureListener(PaidEventListener(manager, versionCode, 5))
            }
        }
    }
}
