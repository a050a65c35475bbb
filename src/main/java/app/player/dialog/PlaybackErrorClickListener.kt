/*
 * Handles the buttons of PlaybackErrorDialog, choosing behaviour from kind: 0 moves to the next
 * queued item when the player has one, while 1 and any other value close the player. Each path
 * checks and then sets the dialog's actionSent flag, so only the first action is reported and
 * carried out, and later clicks just dismiss. The host activity is reached as a
 * PlaybackErrorDialogListener and cast to PlayerActivity. Its error count, background playback
 * flag and any open PiP analytics session are reset before it finishes, and the dialog is
 * dismissed on every path.
 */
package app.player.dialog

import android.view.View
import analytics.PipAnalytics
import androidx.media3.common.Player
import com.lantarix.pivideoplayer.helpers.NameFormatter
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity
import dialogs.PlaybackErrorDialogListener
import pip.PipExitReason

class PlaybackErrorClickListener(
    val owner: PlaybackErrorDialog,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            // Kind 0 belongs to the play-next button, which the dialog wires up only when it was
            // told a next item exists.
            0 -> owner.let { d ->
                if (!d.actionSent) {
                    // The flag is set before reporting so that a second click, or a cancel that
                    // arrives later, does nothing beyond dismissing.
                    d.actionSent = true
                    d.reportAction("play_next")
                    val host = d.activity as? PlaybackErrorDialogListener
                    // Without a PlaybackErrorDialogListener activity, only the dialog is dismissed.
                    if (host != null) {
                        // Any PlaybackErrorDialogListener other than PlayerActivity throws ClassCastException
                        // here.
                        val activity = host as PlayerActivity
                        // The pending launch URI is cleared whether the player goes on to the next
                        // item or closes.
                        activity.pendingUserLaunchUri = null
                        val controller = activity.playerController
                        if (controller != null) {
                            // Another item is queued: move on to it instead of closing the player
                            if (controller.player?.hasNextMediaItem() == true) {
                                // The flag records that this skip came from an error. After
                                // next(), a player left in STATE_IDLE by the failure is prepared
                                // again, so that resume() has media to play.
                                activity.skippedAfterError = true
                                controller.next()
                                val player = controller.player
                                if (player != null && player.playbackState == Player.STATE_IDLE) {
                                    player.prepare()
                                }
                                controller.resume()
                                d.dismiss()
                                // The early return skips the close steps below, leaving the
                                // activity running on the next item.
                                return
                            }
                        }
                        // Reached when there is no controller, when the player is null, or when
                        // there is no next item: the activity is closed.
                        activity.errorCount = 0
                        // The end event is sent only while a PiP session is open.
                        if (PipAnalytics.session != null) {
                            PipAnalytics.endSession(PipExitReason.ERROR)
                        }
                        // Before finishing, the title shows the formatter's result for an empty
                        // name.
                        activity.titleView.text = NameFormatter.getDisplayName(activity, "", true)
                        activity.backgroundPlaybackActive = false
                        activity.finish()
                    }
                }
                // This dismiss runs even when an action was already sent, so the dialog always
                // closes.
                d.dismiss()
            }
            // Kind 1 is the separate Next button. It closes the same way as kind 0's fallback, but
            // without clearing the URI or resetting the title.
            1 -> owner.let { d ->
                if (!d.actionSent) {
                    d.actionSent = true
                    d.reportAction("exit")
                    val host = d.activity as? PlaybackErrorDialogListener
                    if (host != null) {
                        val activity = host as PlayerActivity
                        activity.errorCount = 0
                        if (PipAnalytics.session != null) {
                            PipAnalytics.endSession(PipExitReason.ERROR)
                        }
                        activity.backgroundPlaybackActive = false
                        activity.finish()
                    }
                }
                d.dismiss()
            }
            else -> owner.let { d ->
                if (!d.actionSent) {
                    // This path serves the single close button shown when there is no next item,
                    // and it reports "exit" just like kind 1.
                    d.actionSent = true
                    d.reportAction("exit")
                    val host = d.activity as? PlaybackErrorDialogListener
                    if (host != null) {
                        val activity = host as PlayerActivity
                        activity.errorCount = 0
                        if (PipAnalytics.session != null) {
                            PipAnalytics.endSession(PipExitReason.ERROR)
                        }
                        activity.backgroundPlaybackActive = false
                        activity.finish()
                    }
                }
                d.dismiss()
            }
        }
    }
}
