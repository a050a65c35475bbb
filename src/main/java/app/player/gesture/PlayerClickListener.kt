/*
 * Handles taps on the player's control buttons, one branch per kind, acting on the
 * PiVideoPlayerView and on the hosting activity reached through its listener fields cast to
 * PlayerActivity. The branches hide the fullscreen button, finish the activity, open the track
 * dialog, enter picture-in-picture, cycle repeat mode, open audio tracks, toggle background
 * playback, open a speed popup, or rotate the screen. Several branches do nothing when their
 * listener is null, and a listener of another type fails the cast. The track dialog and the speed
 * popup are stored on the view or the activity, and the stored popup is what blocks opening a
 * second one.
 */
package app.player.gesture

import android.content.pm.ActivityInfo
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.media3.common.Player
import app.analytics.EventManager
import app.listeners.PlayerActionLambda
import app.listeners.SpeedClickListener
import app.listeners.ControlsDismissListener
import app.media2.PipController
import app.media4.ToastUtils
import app.player.ui.TrackOptionsDialog
import app.playback.BackgroundPlaybackState
import app.playback.util.MediaHelper
import state.PlayerGlobals
import app.view.HideViewTimer
import common.RepeatMode
import com.lantarix.library.ui.PiVideoPlayerView
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity
import com.lantarix.pivideoplayer.ui.discovery.DiscoveryTooltipController
import kotlin.math.max

/** Handles the player control buttons; [kind] selects which button this listener serves. */
class PlayerClickListener(
    val playerView: PiVideoPlayerView,
    val kind: Int,
) : View.OnClickListener {

    /**
     * Ignores the clicked view, so kind alone decides the action. Every value above 7 takes the
     * final rotate branch.
     */
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val button = playerView.fullscreenButton
                // Removes any pending hideButtonRunnable first, so a delayed post of it does not
                // run after the button is already gone.
                button.removeCallbacks(playerView.hideButtonRunnable)
                playerView.playerReady = false
                button.visibility = View.GONE
                playerView.hideController()
            }
            1 -> {
                val listener = playerView.playerActionBarListener
                // Finishes only when an action-bar listener is set. A listener that is not a
                // PlayerActivity throws ClassCastException.
                if (listener != null) {
                    (listener as PlayerActivity).finish()
                }
            }
            2 -> {
                val context = playerView.context
                val tracksList = playerView.trackOptions
                // currentPlaying must be set before the playlist button works. When it is null,
                // this throws the same exception Kotlin uses for an unset lateinit property.
                val current = playerView.currentPlaying
                    ?: throw UninitializedPropertyAccessException("lateinit property currentPlaying has not been initialized")
                val dialog = TrackOptionsDialog(context, tracksList, current, playerView)
                // The dialog is stored on the view so other code can reach it while it is open.
                // Touches outside it do not close it.
                playerView.extraDialog = dialog
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
                // The dialog opens either way, but the event is tracked only when an action-bar
                // listener exists.
                if (playerView.playerActionBarListener != null) {
                    EventManager.trackPlayerAction("playlist")
                }
            }
            3 -> {
                val listener = playerView.playerActionBarListener
                if (listener != null) {
                    val activity = listener as PlayerActivity
                    val pipController: PipController = activity.pipController
                    pipController.enterPip(PlayerActionLambda(activity, 0))
                }
            }
            4 -> {
                val videoPlayer = playerView.videoPlayer
                run {
                    // Cycles REPEAT_OFF to REPEAT_ONE to REPEAT_ALL and back to REPEAT_OFF. For
                    // example, REPEAT_ONE becomes REPEAT_ALL, and the player then gets
                    // REPEAT_MODE_ALL.
                    val next = when (playerView.resolveRepeatMode()) {
                        RepeatMode.REPEAT_OFF -> RepeatMode.REPEAT_ONE
                        RepeatMode.REPEAT_ONE -> RepeatMode.REPEAT_ALL
                        RepeatMode.REPEAT_ALL -> RepeatMode.REPEAT_OFF
                    }
                    // The view's mode is stored before the player is touched, so it still changes
                    // when videoPlayer.player is null and the ?. calls below are skipped.
                    playerView.repeatMode = next
                    when (next) {
                        RepeatMode.REPEAT_OFF -> videoPlayer.player?.setRepeatMode(Player.REPEAT_MODE_OFF)
                        RepeatMode.REPEAT_ONE -> videoPlayer.player?.setRepeatMode(Player.REPEAT_MODE_ONE)
                        RepeatMode.REPEAT_ALL -> videoPlayer.player?.setRepeatMode(Player.REPEAT_MODE_ALL)
                    }
                    val imageView = playerView.repeatButton
                    if (imageView != null) {
                        val mode = playerView.repeatMode
                        val color = playerView.context.getColor(2131099709)
                        // REPEAT_OFF and REPEAT_ALL use the same image and differ only by tint: -1
                        // for off, the resource color for all. A null repeatButton skips the icon
                        // update, but the message is still shown.
                        when (mode) {
                            RepeatMode.REPEAT_OFF -> {
                                imageView.setImageResource(2131231103)
                                imageView.setColorFilter(-1, PorterDuff.Mode.SRC_ATOP)
                                imageView.setAlpha(1.0f)
                            }
                            RepeatMode.REPEAT_ONE -> {
                                imageView.setImageResource(2131231104)
                                imageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                                imageView.setAlpha(1.0f)
                            }
                            RepeatMode.REPEAT_ALL -> {
                                imageView.setImageResource(2131231103)
                                imageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                                imageView.setAlpha(1.0f)
                            }
                        }
                    }
                    val message = when (playerView.repeatMode) {
                        RepeatMode.REPEAT_OFF -> playerView.resources.getString(2131886609)
                        RepeatMode.REPEAT_ONE -> playerView.resources.getString(2131886610)
                        RepeatMode.REPEAT_ALL -> playerView.resources.getString(2131886608)
                    }
                    // The message view is made visible whether or not an activity listener is
                    // attached. Only the analytics event below depends on the listener.
                    val textView = playerView.messageView
                    textView.text = message
                    textView.visibility = View.VISIBLE
                    HideViewTimer(playerView.messageIntervalMs, playerView.messageDurationMs, playerView.messageView)
                    if (playerView.playerActionBarListener != null) {
                        EventManager.trackPlayerAction(
                            when (playerView.repeatMode) {
                                RepeatMode.REPEAT_OFF -> "repeat_off"
                                RepeatMode.REPEAT_ONE -> "repeat_one"
                                RepeatMode.REPEAT_ALL -> "repeat_all"
                            }
                        )
                    }
                }
            }
            5 -> PiVideoPlayerView.showAudioTrackOptions(playerView)
            6 -> {
                // Uses the background-playback toggle listener, not the action-bar listener, and
                // does nothing when it is null.
                val toggleListener = playerView.backgroundPlaybackToggleListener
                if (toggleListener != null) {
                    val activity = toggleListener as PlayerActivity
                    val tooltipHolder = activity.tooltipControllers
                    // The second element of tooltipControllers is dismissed and marked used on
                    // every tap, whether playback turns on or off.
                    if (tooltipHolder != null) {
                        val tooltipController = tooltipHolder.second
                        tooltipController.dismiss()
                        tooltipController.markFeatureUsed()
                    }
                    // Turning off resets both the activity flag and the shared
                    // BackgroundPlaybackState, refreshes the picture-in-picture params, untints
                    // the toggle, shows a toast and clears lastActivationSource. Turning on is
                    // handed to enableBackgroundPlayback with the source player_icon.
                    if (activity.backgroundPlaybackActive) {
                        activity.backgroundPlaybackActive = false
                        BackgroundPlaybackState.active.value = false
                        activity.pipController.updatePipParams()
                        val binding = activity.binding
                        binding.playerView.setBackgroundPlayToggleTint(false)
                        ToastUtils.showToast(2131886138, activity)
                        MediaHelper.lastActivationSource = null
                    } else {
                        activity.enableBackgroundPlayback("player_icon")
                    }
                }
            }
            7 -> {
                val listener = playerView.playerActionBarListener
                if (listener != null) {
                    val activity = listener as PlayerActivity
                    // Only one speed popup can be open at a time. A popup already stored on the
                    // activity makes this tap do nothing, and a missing anchor view does the same.
                    if (activity.popupWindow == null) {
                        val binding = activity.binding
                        val anchor = binding.controlView.findViewById<View>(2131362359)
                        if (anchor != null) {
                            EventManager.trackPlayerAction("speed_control_opened")
                            val inflater = activity.applicationContext
                                .getSystemService("layout_inflater") as LayoutInflater
                            val popupView = inflater.inflate(2131558472, null)
                            val decreaseButton = popupView.findViewById<TextView>(2131362373)!!
                            val increaseButton = popupView.findViewById<TextView>(2131362250)!!
                            val speedText = popupView.findViewById<TextView>(2131362610)!!
                            val speed = activity.playbackSpeed
                            // Whole speeds drop the decimal, so 1.0 shows 1x while 1.5 shows 1.5x.
                            speedText.text = if ((speed % 1).equals(0.0f)) "${speed.toInt()}x" else "${speed}x"
                            // Both buttons share speedText and differ only by the last argument to
                            // SpeedClickListener.
                            decreaseButton.setOnClickListener(SpeedClickListener(activity, decreaseButton, speedText, 1))
                            increaseButton.setOnClickListener(SpeedClickListener(activity, increaseButton, speedText, 0))
                            // -2 is WRAP_CONTENT for both sides, and true makes the popup
                            // focusable. Because outside touches are allowed, a tap outside the
                            // popup dismisses it.
                            val window = PopupWindow(popupView, -2, -2, true)
                            window.isOutsideTouchable = true
                            window.setBackgroundDrawable(ColorDrawable(0))
                            val timeoutBinding = activity.binding
                            // Remember the controller timeout so it can be restored when the popup closes
                            val previousTimeoutMs = timeoutBinding.playerView.controllerShowTimeoutMs
                                .takeIf { it > 0 } ?: 5000
                            // A stored timeout of 0 or less is replaced by 5000 before it is
                            // saved. Setting 0 here keeps the media3 controller visible while the
                            // popup is open, and the saved value is passed to the dismiss
                            // listener.
                            val resetBinding = activity.binding
                            resetBinding.playerView.setControllerShowTimeoutMs(0)
                            window.setOnDismissListener(ControlsDismissListener(activity, previousTimeoutMs))
                            // Zero measure specs are UNSPECIFIED, so the popup reports its natural
                            // size before it is placed.
                            popupView.measure(0, 0)
                            val measuredWidth = popupView.measuredWidth
                            val measuredHeight = popupView.measuredHeight
                            val location = IntArray(2)
                            anchor.getLocationInWindow(location)
                            // This is 8 dp in pixels; for example, at density 2.0 the margin is 16
                            // px.
                            val margin = (8.0f * activity.resources.displayMetrics.density).toInt()
                            val insetsBinding = activity.binding
                            // The insets cover system bars and display cutouts. When the root has
                            // no insets, every side counts as 0.
                            val insets = ViewCompat.getRootWindowInsets(insetsBinding.root)
                                ?.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
                            val minX = (insets?.left ?: 0) + margin
                            val maxX = activity.window.decorView.width - (insets?.right ?: 0) - margin - measuredWidth
                            val minY = (insets?.top ?: 0) + margin
                            val anchorX = location[0]
                            // Center the popup above the anchor, kept inside the window's insets
                            val x = (anchor.width / 2 + anchorX - measuredWidth / 2).coerceIn(minX, max(minX, maxX))
                            // The popup is placed margin pixels above the anchor's top. If that
                            // would go past the top inset plus margin, it is pinned at minY
                            // instead and may overlap the anchor.
                            val y = location[1] - measuredHeight - margin
                            // Gravity 0 places the popup at window coordinates x and y. Storing
                            // the window on the activity is what blocks a second popup at the
                            // check above.
                            window.showAtLocation(anchor, 0, x, if (y >= minY) y else minY)
                            activity.popupWindow = window
                        }
                    }
                }
            }
            else -> {
                // Swaps seekStepMs and seekAccumulatorMs on every tap, even when no activity
                // listener is attached for the rest of this branch.
                val oldWidth = playerView.seekStepMs
                val oldHeight = playerView.seekAccumulatorMs
                playerView.seekAccumulatorMs = oldWidth
                playerView.seekStepMs = oldHeight
                val listener = playerView.playerActionBarListener
                if (listener != null) {
                    val activity = listener as PlayerActivity
                    // orientationLocked and manualOrientation are set even when orientation
                    // matches neither branch, in which case no orientation is requested.
                    activity.orientationLocked = true
                    val orientation = PlayerGlobals.orientation
                    // Portrait requests sensor landscape and landscape requests fixed portrait.
                    // The shared string is updated to match, so the next tap goes the other way.
                    if (orientation === "portrait") {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                        PlayerGlobals.orientation = "landscape"
                    } else if (orientation === "landscape") {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        PlayerGlobals.orientation = "portrait"
                    }
                    PlayerGlobals.manualOrientation = true
                    EventManager.trackPlayerAction("rotate")
                }
            }
        }
    }
}
