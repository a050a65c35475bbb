/*
 * Handles taps on player controls, and kind picks which control: play/pause, lock, resize, next,
 * previous, the resume prompt's close and start-over buttons, and closing the banner ad. Most
 * branches first hide the control view so it does not stay over the video after the action. The
 * resize branch changes PlayerGlobals.resizeMode, which is global state. The previous branch works
 * with the controller's resumePending flag and the activity's playbackPosition.
 */
package app.listeners

import android.view.View
import androidx.media3.ui.AspectRatioFrameLayout
import app.analytics.EventManager
import pi.logger.LogHelper
import app.player2.SeekAction
import app.player2.SeekDecision
import state.PlayerGlobals
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity

class PlayerClickListener(
    private val activity: PlayerActivity,
    private val kind: Int,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val playerActivity = activity
        when (kind) {
            0 -> {
                // Toggle play/pause
                playerActivity.binding.controlView.hide()
                playerActivity.togglePlayPause()
                return
            }
            1 -> {
                // Lock the player and briefly show the lock button
                playerActivity.binding.controlView.hide()
                val piPlayer = playerActivity.binding.playerView
                // playerReady is set before updateFullscreenChrome so that the update sees the new
                // value.
                piPlayer.playerReady = true
                piPlayer.updateFullscreenChrome()
                val fullscreenButton = piPlayer.fullscreenButton
                val hideRunnable = piPlayer.hideButtonRunnable
                // Any earlier pending hide is removed before the new one is posted. The button
                // then stays for a full 3000 ms from this tap, instead of vanishing when an older
                // timer fires.
                fullscreenButton.removeCallbacks(hideRunnable)
                fullscreenButton.visibility = View.VISIBLE
                fullscreenButton.postDelayed(hideRunnable, 3000L)

                EventManager.trackPlayerAction("lock")

                return
            }
            2 -> {
                // Cycle through the resize modes and hide controller
                playerActivity.binding.controlView.hide()

                LogHelper.logInfo(PlayerActivity.TAG, "videoResize() :: ")

                // The mode cycles 0, 1, 2 and back to 0. From 2 the increment gives 3, which
                // resets to 0 and selects FIT.
                PlayerGlobals.resizeMode++
                if (PlayerGlobals.resizeMode > 2) {
                    PlayerGlobals.resizeMode = 0
                }

                val fullScreenButton = playerActivity.fullScreenButton
                // The icon is cleared first, and each mode branch then sets its own fit, fill or
                // zoom drawable.
                fullScreenButton.setImageResource(android.R.color.transparent)

                val statusMessage = when (PlayerGlobals.resizeMode) {
                    0 -> {
                        playerActivity.binding.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
                        playerActivity.playerController?.scaleVideoToFit()
                        playerActivity.fullScreenButton.setImageResource(R.drawable.ic_zoom_fit)
                        playerActivity.getResources().getString(R.string.zoom_transform_fit)
                    }
                    1 -> {
                        playerActivity.binding.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL)
                        playerActivity.playerController?.scaleVideoToFit()
                        playerActivity.fullScreenButton.setImageResource(R.drawable.ic_zoom_fill)
                        playerActivity.getResources().getString(R.string.zoom_transform_fill)
                    }
                    2 -> {
                        playerActivity.binding.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM)
                        playerActivity.playerController?.scaleVideoToFit()
                        playerActivity.fullScreenButton.setImageResource(R.drawable.ic_zoom_enabled)
                        playerActivity.getResources().getString(R.string.zoom_transform_zoom)
                    }
                    else -> ""
                }

                // The localized name of the new mode appears over the video as a timed message.
                playerActivity.binding.playerView.setMessageWithTimeout(statusMessage)

                EventManager.trackPlayerAction("resize")

                return
            }
            3 -> {
                // Load and play the next video
                playerActivity.binding.controlView.hide()
                playerActivity.playNext()
                return
            }
            4 -> {
                // Load and play the previous video, or restart the current one
                playerActivity.binding.controlView.hide()
                playerActivity.pendingUserLaunchUri = null

                val controller = playerActivity.playerController
                if (controller != null) {

                    // positionBefore is the controller's position before any seek, and it becomes
                    // playbackPosition only when the action moves to the previous item.
                    val positionBefore = controller.getCurrentPosition()

                    val exoPlayer = controller.player

                    // With no player the action is RESTART_CURRENT, but nothing seeks, so only the
                    // event is tracked.
                    val action = if (exoPlayer == null) {
                        SeekAction.RESTART_CURRENT
                    } else {

                        val position = exoPlayer.currentPosition

                        val currentIndex = exoPlayer.currentMediaItemIndex

                        val hasPrevious = exoPlayer.hasPreviousMediaItem()

                        val previousIndex = exoPlayer.previousMediaItemIndex

                        // Past 10 seconds the current video restarts instead of going back
                        val first = if (position >= 10000L) {
                            SeekDecision(SeekAction.RESTART_CURRENT, currentIndex)
                        } else if (hasPrevious) {
                            // Under 10 seconds the player goes to the previous item if there is
                            // one, and otherwise restarts. Example: at 4000 ms on item 3 it goes
                            // to item 2, but at 12000 ms it restarts item 3 from 0.
                            SeekDecision(SeekAction.PREVIOUS_ITEM, previousIndex)
                        } else {
                            SeekDecision(SeekAction.RESTART_CURRENT, currentIndex)
                        }

                        val seekAction = first.action
                        if (seekAction == SeekAction.PREVIOUS_ITEM) {
                            // When a resume is pending, the player seeks to the previous index at
                            // position 0, is prepared, and the flag is cleared. An index of -1
                            // means there is no previous item, and then nothing changes and the
                            // flag stays set.
                            if (controller.resumePending) {
                                controller.player?.let { current ->

                                    val seekTo = current.previousMediaItemIndex
                                    if (seekTo != -1) {

                                        current.seekTo(seekTo, 0L)

                                        current.prepare()
                                        controller.resumePending = false
                                    }
                                }
                            } else {
                                controller.player?.seekToPreviousMediaItem()
                            }
                        } else {
                            // Restarts go through the controller, using the index from the
                            // decision and position 0.
                            controller.seekTo(first.index, 0L)
                        }
                        seekAction
                    }

                    if (action == SeekAction.PREVIOUS_ITEM) {
                        playerActivity.playbackPosition = positionBefore
                    }
                }

                EventManager.trackPlayerAction("previous")

                return
            }
            5 -> {
                // Close the banner
                playerActivity.handler.removeCallbacks(playerActivity.hidePromptRunnable)
                playerActivity.binding.promptLayout.setVisibility(View.GONE)
                EventManager.trackPlayerAction("resumed_hint_bar_closed")
                return
            }
            6 -> {
                // Hide the banner and start the video over
                playerActivity.handler.removeCallbacks(playerActivity.hidePromptRunnable)
                playerActivity.binding.promptLayout.setVisibility(View.GONE)
                playerActivity.playFromStart()
                EventManager.trackPlayerAction("video_start_over")
                return
            }
            else -> {
                // Every kind above 6 lands here.
                LogHelper.logInfo(PlayerActivity.TAG, "onClicked() :: ad_close_button clicked. Hiding Ad.")
                playerActivity.hideBannerAd()
                return
            }
        }
    }
}
