/*
 * Turns taps, double taps and drags on a PiVideoPlayerView into player actions, with behaviour
 * chosen by the mode given at construction. Mode 0 handles only single taps. Mode 1 handles double
 * taps, confirmed single taps and scrolls. Every other mode and callback falls back to
 * SimpleOnGestureListener. Gesture state such as step counters, start coordinates and the chosen
 * scroll type is kept on playerView, so it persists from one callback to the next. Several paths
 * cast playerView.playerGestureListener to PlayerActivity to reach its controller, window, audio
 * and binding fields.
 */
package app.player.gesture

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import app.analytics.EventManager
import app.listeners.PlayerActionRunnable
import state.PlayerGlobals
import com.lantarix.library.ui.PiVideoPlayerView
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity
import pi.logger.LogHelper

/**
 * The instance does nothing unless it is registered with a GestureDetector. Because the when
 * expressions only match mode 0 for onSingleTapUp and mode 1 for the other overrides, any other
 * mode value leaves every callback to the superclass defaults, which return false.
 */
class PlayerGestureListener(
    val playerView: PiVideoPlayerView,
    val mode: Int,
) : GestureDetector.SimpleOnGestureListener() {

    /**
     * In mode 0 a tap shows fullscreenButton and returns true to consume the event. Other modes
     * defer to the superclass.
     */
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return when (mode) {
            0 -> {
                val fullscreenButton = playerView.fullscreenButton
                // The pending hide is cancelled before a new one is posted, so each tap restarts a
                // full 3000 ms delay and does not add a second hide callback.
                fullscreenButton.removeCallbacks(playerView.hideButtonRunnable)
                fullscreenButton.visibility = View.VISIBLE
                fullscreenButton.postDelayed(playerView.hideButtonRunnable, 3000)
                true
            }

            else -> super.onSingleTapUp(e)
        }
    }

    /**
     * Double taps in mode 1 are sorted by e.x against thirds of seekStepMs into three cases:
     * play/pause, jump forward and jump back. A shared block then restarts the auto-hide timer
     * when autoHideEnabled is still true.
     */
    override fun onDoubleTap(e: MotionEvent): Boolean {
        return when (mode) {
            1 -> {
                val gestureListener = playerView.playerGestureListener
                val playerWrapper = playerView.videoPlayer
                // autoHideEnabled is set to true first, and the seek branches may turn it off. Its
                // final value decides whether the hide timer at the end is restarted.
                playerView.autoHideEnabled = true
                when {
                    // The middle band lies strictly between one third and two thirds of
                    // seekStepMs. For example, with seekStepMs 900, a tap at x = 450 lands here,
                    // but taps at x = 300 or 600 do not.
                    e.x > playerView.seekStepMs / 3 && e.x < playerView.seekStepMs - playerView.seekStepMs / 3 -> {
                        playerView.lockButton?.visibility = View.VISIBLE
                        playerView.rewindHint?.visibility = View.GONE
                        playerView.forwardHint?.visibility = View.GONE
                        // The current playWhenReady value picks the action, so one double tap
                        // pauses a playing player and the next one resumes it. lockButton gets the
                        // icon that matches the new state.
                        if (playerWrapper.player?.playWhenReady == true) {
                            playerView.lockButton?.setImageResource(app.pi.analogplayer.R.drawable.ic_pause_icon)
                            playerWrapper.pause()
                            if (gestureListener != null) {
                                // playerGestureListener must be a PlayerActivity here, or the cast
                                // throws ClassCastException. The same rule applies to every later
                                // cast in this class.
                                val playerActivity = gestureListener as PlayerActivity
                                LogHelper.debug(PlayerActivity.TAG, "onGesturePause() :: ")
                                PlayerGlobals.pausedByUser = true
                                EventManager.trackPlayerAction("gesture_pause")
                                // Posts a PlayerActionRunnable on the activity handler 500 ms
                                // after the pause. Only the pause path does this; the play path
                                // only tracks an event.
                                playerActivity.handler.postDelayed(
                                    PlayerActionRunnable(
                                        playerActivity,
                                        1
                                    ), 500
                                )
                            }
                        } else {
                            playerView.lockButton?.setImageResource(app.pi.analogplayer.R.drawable.ic_play_icon)
                            playerWrapper.play()
                            if (gestureListener != null) {
                                EventManager.trackPlayerAction("gesture_play")
                            }
                        }
                    }

                    // Reached only when the middle band did not match, so this covers taps beyond
                    // two thirds of seekStepMs. With seekStepMs 900, a tap at x = 700 jumps
                    // forward.
                    e.x > playerView.seekStepMs / 3 * 2 -> {
                        // volumeLevel and pendingSeekMs act as opposing tap counters. A forward
                        // tap clears volumeLevel and adds 10 to pendingSeekMs, so consecutive
                        // forward taps put 10, 20, 30 into the hint text.
                        playerView.volumeLevel = 0
                        playerView.pendingSeekMs += 10
                        val currentPos = playerWrapper.getCurrentPosition()
                        val duration = playerWrapper.player?.duration ?: 0L
                        // When playback already sits exactly at the duration, nothing is seeked
                        // and autoHideEnabled becomes false, so the hide timer below is not
                        // restarted.
                        if (currentPos == duration) {
                            playerView.autoHideEnabled = false
                        } else {
                            playerView.autoHideEnabled = true
                            val player = playerWrapper.player
                            if (player != null) {
                                val pos = player.currentPosition
                                val idx = player.currentMediaItemIndex
                                // The target is clamped to the duration. For example, at position
                                // 55,000 ms with duration 60,000 ms, the target 65,000 is above
                                // the duration, so the seek goes to 60,000.
                                val target = pos + 10_000
                                if (target > player.duration) {
                                    player.seekTo(idx, player.duration)
                                } else {
                                    player.seekTo(idx, target)
                                }
                            }
                            // The forward branch shows rewindHint and starts rewindAnimation,
                            // while forwardHint and lockButton are hidden.
                            playerView.rewindHint?.visibility = View.VISIBLE
                            playerView.rewindAnimation.start()
                            playerView.forwardHint?.visibility = View.GONE
                            playerView.lockButton?.visibility = View.GONE
                            // The hint text is formatted from pi_player_hint with the accumulated
                            // pendingSeekMs count.
                            playerView.rewindHint?.setText(
                                playerView.resources.getString(
                                    app.pi.analogplayer.R.string.pi_player_hint,
                                    playerView.pendingSeekMs
                                )
                            )
                        }
                        // The event is tracked whether or not a seek happened, as long as a
                        // gesture listener is set.
                        if (gestureListener != null) {
                            EventManager.trackPlayerAction("gesture_forward")
                        }
                    }

                    // With the first two cases failed, this catches taps at or below one third of
                    // seekStepMs. A tap at exactly two thirds matches no branch, so only the
                    // shared auto-hide block runs.
                    e.x < playerView.seekStepMs / 3 * 2 -> {
                        // This mirrors the forward counters: pendingSeekMs is cleared and
                        // volumeLevel grows by 10 per consecutive backward tap, and that count is
                        // shown in the hint text.
                        playerView.pendingSeekMs = 0
                        playerView.volumeLevel += 10
                        // A player at position 0 cannot move back. autoHideEnabled is turned off
                        // and no hint is shown.
                        if (playerWrapper.getCurrentPosition() == 0L) {
                            playerView.autoHideEnabled = false
                        } else {
                            playerView.autoHideEnabled = true
                            val player = playerWrapper.player
                            val pos = player?.currentPosition ?: 0L
                            val idx = player?.currentMediaItemIndex ?: 0
                            // The target is clamped at zero. For example, position 4,000 ms gives
                            // -6,000, which becomes 0. A null player is treated as position 0 and
                            // index 0, and the seek is skipped.
                            var target = pos - 10_000
                            if (target < 0L) target = 0L
                            player?.seekTo(idx, target)
                            playerView.forwardHint?.visibility = View.VISIBLE
                            playerView.forwardAnimation.start()
                            playerView.rewindHint?.visibility = View.GONE
                            playerView.lockButton?.visibility = View.GONE
                            playerView.forwardHint?.setText(
                                playerView.resources.getString(
                                    app.pi.analogplayer.R.string.pi_player_hint,
                                    playerView.volumeLevel
                                )
                            )
                        }
                        if (gestureListener != null) {
                            EventManager.trackPlayerAction("gesture_rewind")
                        }
                    }
                }
                // The timer is restarted only when no seek branch turned autoHideEnabled off.
                // removeCallbacks runs first, so rapid double taps keep pushing the hide back by
                // 1000 ms and never queue several hides.
                if (playerView.autoHideEnabled) {
                    playerView.touchArea?.setBackgroundColor(
                        playerView.context.getColor(
                            app.pi.analogplayer.R.color.transparent
                        )
                    )
                    playerView.hideHandler.removeCallbacks(playerView.hideRunnable)
                    playerView.hideHandler.postDelayed(playerView.hideRunnable, 1000)
                }
                true
            }

            else -> super.onDoubleTap(e)
        }
    }

    /**
     * In mode 1 a confirmed single tap toggles the fullscreen chrome, then toggles the activity's
     * control view. It returns true only when a gesture listener exists.
     */
    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        return when (mode) {
            1 -> {
                // When the chrome is visible, updateFullscreenChrome is called. When it is hidden,
                // exitFullscreen is called.
                if (!playerView.chromeHidden) {
                    playerView.updateFullscreenChrome()
                } else {
                    playerView.exitFullscreen()
                }
                val gestureListener = playerView.playerGestureListener
                val result = gestureListener != null
                if (gestureListener != null) {
                    val playerActivity = gestureListener as PlayerActivity
                    // A hidden control view is shown. A visible one is hidden only when the inner
                    // player view's controllerHideOnTouch is true; otherwise the tap leaves it
                    // visible.
                    if (!playerActivity.binding.controlView.isVisible) {
                        playerActivity.binding.controlView.show()
                    } else if (playerActivity.binding.playerView.playerView
                            .controllerHideOnTouch
                    ) {
                        playerActivity.binding.controlView.hide()
                    }
                }
                result
            }

            else -> super.onSingleTapConfirmed(e)
        }
    }

    /**
     * Each scroll event in mode 1 is measured against its first event e1. The first classification
     * of the drag is kept in playerView.message, and only changes of a 25-pixel step cause an
     * action.
     */
    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float,
    ): Boolean {
        return when (mode) {
            1 -> {
                // Without a down event there is no origin to measure from, so the event is left
                // unhandled.
                val motionEvent1 = e1 ?: return false
                val gestureListener = playerView.playerGestureListener
                playerView.pipEnabled = true
                // Zero is the unset marker for both start coordinates: they are recorded from e1
                // only when zero. Later they are reset to e2 on the paths that return false.
                if (playerView.seekStartPosition == 0) {
                    playerView.seekStartPosition = motionEvent1.y.toInt()
                }
                if (playerView.touchStartX == 0) {
                    playerView.touchStartX = motionEvent1.x.toInt()
                }
                // brightnessLevel and maxVolume are reused to hold the current y and x of e2. The
                // direction tests below compare them with seekStartPosition and touchStartX.
                playerView.brightnessLevel = e2.y.toInt()
                playerView.maxVolume = e2.x.toInt()
                // The drag type is chosen once and then sticks while message is non-empty. A drag
                // that matches none of the rules leaves it empty, so it is tried again on the next
                // event.
                if (playerView.message == "") {
                    val leftHalf = playerView.seekStepMs / 2
                    playerView.message = when {
                        // Brightness needs both points left of seekStepMs / 2 and more than 150 px
                        // of vertical travel. Volume needs the same travel with both points on the
                        // right. Seek needs more than 30 px horizontally with under 20 px
                        // vertically.
                        motionEvent1.x < leftHalf && e2.x < leftHalf &&
                                Math.abs(motionEvent1.y - e2.y) > 150.0f ->
                            "Brightness"

                        motionEvent1.x > leftHalf && e2.x > leftHalf &&
                                Math.abs(motionEvent1.y - e2.y) > 150.0f ->
                            "Volume"

                        Math.abs(motionEvent1.x - e2.x) > 30.0f &&
                                Math.abs(motionEvent1.y - e2.y) < 20.0f ->
                            "Seek"

                        else -> ""
                    }
                }
                // Zero doubles as the unset value. When the step is 0 it is re-recorded here, so
                // the comparison below sees no change for it.
                if (playerView.lastSeekStep == 0) {
                    playerView.lastSeekStep = (motionEvent1.x - e2.x).toInt() / 25
                }
                // A handled step leaves this block; an unchanged step falls through to the next gesture type
                run handled@{
                    if (playerView.message == "Seek") {
                        val controller = playerView.controlView
                        if (controller == null || !controller.isVisible) {
                            playerView.hideController()
                        }
                        // The step is integer division of the horizontal travel by 25. For
                        // example, e1.x 500 and e2.x 440 give 60 / 25 = 2, so a seek fires each
                        // time the drag crosses another 25 px boundary.
                        val currentStep = (motionEvent1.x - e2.x).toInt() / 25
                        if (playerView.lastSeekStep != currentStep) {
                            playerView.lastSeekStep = currentStep
                            // touchStartX below the current x (stored in maxVolume) means the
                            // finger moved right, which seeks forward. Otherwise it seeks back.
                            if (playerView.touchStartX < playerView.maxVolume) {
                                if (gestureListener != null) {
                                    val playerActivity = gestureListener as PlayerActivity
                                    // Each step moves 1750 ms, capped at the duration. For
                                    // example, position 58,500 with duration 60,000 gives 60,250,
                                    // which is not below 60,000, so the seek goes to 60,000.
                                    playerActivity.playerController?.let { controller ->
                                        if (controller.getCurrentPosition() + 1750L <
                                            (controller.player?.duration ?: 0L)
                                        ) {
                                            val idx = controller.getCurrentWindowIndex()
                                            controller.seekTo(
                                                idx,
                                                controller.getCurrentPosition() + 1750L
                                            )
                                        } else {
                                            val idx = controller.getCurrentWindowIndex()
                                            controller.seekTo(
                                                idx,
                                                controller.player?.duration ?: 0L
                                            )
                                        }
                                    }
                                    // The volume and brightness overlays are hidden, and the
                                    // playerView message shows the current text of
                                    // playbackPositionView.
                                    playerActivity.hideVolumeLayout()
                                    playerActivity.hideBrightnessLayout()
                                    playerActivity.binding.playerView.setMessage(
                                        playerActivity.playbackPositionView.text.toString()
                                    )
                                }
                            } else if (gestureListener != null) {
                                val playerActivity = gestureListener as PlayerActivity
                                playerActivity.playerController?.let { controller ->
                                    if (controller.getCurrentPosition() - 1750L > 0L) {
                                        val idx = controller.getCurrentWindowIndex()
                                        controller.seekTo(
                                            idx,
                                            controller.getCurrentPosition() - 1750L
                                        )
                                    } else {
                                        val idx = controller.getCurrentWindowIndex()
                                        controller.seekTo(idx, 0L)
                                    }
                                }
                                playerActivity.hideVolumeLayout()
                                playerActivity.hideBrightnessLayout()
                                playerActivity.binding.playerView.setMessage(
                                    playerActivity.playbackPositionView.text.toString()
                                )
                            }
                            // Leaves the run block so onScroll returns true. An unchanged seek
                            // step does not reach this line and falls through to the brightness
                            // and volume checks.
                            return@handled
                        }
                    }
                    if (playerView.lastBrightnessStep == 0) {
                        // The vertical travel is split into 25-pixel steps in the same way as
                        // seek, with zero again meaning unset.
                        playerView.lastBrightnessStep = (motionEvent1.y - e2.y).toInt() / 25
                    }
                    val currentBrightnessStep = (motionEvent1.y - e2.y).toInt() / 25
                    val leftHalf = playerView.seekStepMs / 2
                    if (motionEvent1.x < leftHalf && e2.x < leftHalf &&
                        playerView.message == "Brightness"
                    ) {
                        val controller = playerView.controlView
                        if (controller != null && controller.isVisible) {
                            playerView.controlView?.hide()
                            playerView.updateFullscreenChrome()
                        }
                        if (playerView.lastBrightnessStep != currentBrightnessStep) {
                            playerView.lastBrightnessStep = currentBrightnessStep
                            // Screen y grows downward, so a start y above the current y means the
                            // finger moved down, which dims the screen.
                            if (playerView.seekStartPosition < playerView.brightnessLevel) {
                                if (gestureListener != null) {
                                    val playerActivity = gestureListener as PlayerActivity
                                    // Brightness drops by 0.04 per step with a floor of 0.001. For
                                    // example, 0.03 becomes -0.01 and is clamped to 0.001. The new
                                    // value is written into windowAttributes and reapplied to the
                                    // window.
                                    if (playerActivity.brightness > 0.001f) {
                                        playerActivity.brightness -= 0.04f
                                        if (playerActivity.brightness < 0.001f) {
                                            playerActivity.brightness = 0.001f
                                        }
                                        playerActivity.windowAttributes?.screenBrightness =
                                            playerActivity.brightness
                                        playerActivity.window.attributes = playerActivity.windowAttributes
                                    }
                                    playerActivity.showBrightnessLevel()
                                }
                            } else if (gestureListener != null) {
                                val playerActivity = gestureListener as PlayerActivity
                                // An upward drag raises brightness by 0.04 per step, capped at
                                // 1.0. For example, 0.98 becomes 1.02 and is clamped to 1.0. The
                                // level overlay is shown even when the value is already at its
                                // limit.
                                if (playerActivity.brightness < 1.0f) {
                                    playerActivity.brightness += 0.04f
                                    if (playerActivity.brightness > 1.0f) {
                                        playerActivity.brightness = 1.0f
                                    }
                                    playerActivity.windowAttributes?.screenBrightness =
                                        playerActivity.brightness
                                    playerActivity.window.attributes = playerActivity.windowAttributes
                                }
                                playerActivity.showBrightnessLevel()
                            }
                            return@handled
                        }
                    }
                    if (playerView.lastVolumeStep == 0) {
                        playerView.lastVolumeStep = (e2.y - motionEvent1.y).toInt() / 25
                    }
                    // Any event that is not a right-half Volume drag ends here. This includes seek
                    // and brightness events whose step did not change. The start coordinates move
                    // to e2, so the next direction test is relative to this event.
                    if (!(motionEvent1.x > leftHalf) || !(e2.x > leftHalf) ||
                        playerView.message != "Volume"
                    ) {
                        playerView.seekStartPosition = e2.y.toInt()
                        playerView.touchStartX = e2.x.toInt()
                        return false
                    }
                    val controller = playerView.controlView
                    if (controller != null && controller.isVisible) {
                        playerView.controlView?.hide()
                        playerView.updateFullscreenChrome()
                    }
                    val currentVolStep = (e2.y.toInt() - motionEvent1.y.toInt()) / 25
                    // An unchanged volume step is treated the same way: the start point is moved
                    // to e2 and false is returned.
                    if (playerView.lastVolumeStep == currentVolStep) {
                        playerView.seekStartPosition = e2.y.toInt()
                        playerView.touchStartX = e2.x.toInt()
                        return false
                    }
                    playerView.lastVolumeStep = currentVolStep
                    // The direction test matches brightness: a downward drag lowers currentVolume
                    // by one, and an upward drag raises it by one.
                    if (playerView.seekStartPosition < playerView.brightnessLevel) {
                        if (gestureListener != null) {
                            val playerActivity = gestureListener as PlayerActivity
                            // Volume is clamped to the activity's minVolume, then applied through
                            // the audio manager and shown. With a null audioManager only the
                            // overlay updates.
                            if (playerActivity.currentVolume > playerActivity.minVolume) {
                                playerActivity.currentVolume--
                            } else {
                                playerActivity.currentVolume =
                                    playerActivity.minVolume
                            }
                            val audioMgr = playerActivity.audioManager
                            audioMgr?.setStreamVolume(
                                3,
                                playerActivity.currentVolume,
                                0
                            )
                            playerActivity.showVolumeLevel(
                                playerActivity.currentVolume
                            )
                        }
                    } else if (gestureListener != null) {
                        val playerActivity = gestureListener as PlayerActivity
                        // The upward step is capped at the activity's maxVolume. This is a field
                        // on PlayerActivity, not the playerView.maxVolume used above for the x
                        // coordinate.
                        if (playerActivity.currentVolume < playerActivity.maxVolume) {
                            playerActivity.currentVolume++
                        } else {
                            playerActivity.currentVolume = playerActivity.maxVolume
                        }
                        val audioMgr = playerActivity.audioManager
                        audioMgr?.setStreamVolume(
                            3,
                            playerActivity.currentVolume,
                            0
                        )
                        playerActivity.showVolumeLevel(
                            playerActivity.currentVolume
                        )
                    }
                }
                // Reached after a handled seek or brightness step, or after a volume change. The
                // paths that return false exit onScroll earlier.
                true
            }

            else -> super.onScroll(e1, e2, distanceX, distanceY)
        }
    }
}
