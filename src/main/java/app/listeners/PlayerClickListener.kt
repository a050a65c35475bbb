package app.listeners

import android.view.View
import app.analytics.EventManager
import pi.logger.LogHelper
import app.player2.SeekAction
import app.player2.SeekDecision
import app.playerstate.HomeActivityAdsHelperResize
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity

/**
 * The kind picks which player control this listener handles.
 */
class PlayerClickListener(
    private val activity: PlayerActivity,
    private val kind: Int,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val playerActivity = activity
        when (kind) {
            0 -> {
                // Toggle play/pause
                playerActivity.binding.controlsView.hideControls()
                playerActivity.togglePlayPause()
                return
            }
            1 -> {
                // Lock the player and briefly show the lock button
                playerActivity.binding.controlsView.dismissControls()
                val piPlayer = playerActivity.binding.piPlayer
                piPlayer.playerReady = true
                piPlayer.enterFullscreen()
                val fullscreenButton = piPlayer.fullscreenButton
                val hideRunnable = piPlayer.hideButtonRunnable
                // The pending hide is removed before re-posting, so repeated taps restart the 3 s
                // window instead of hiding early.
                fullscreenButton.removeCallbacks(hideRunnable)
                fullscreenButton.visibility = View.VISIBLE
                fullscreenButton.postDelayed(hideRunnable, 3000L)

                EventManager.trackPlayerAction("lock")

                return
            }
            2 -> {
                // Cycle through the resize modes and hide controller
                playerActivity.binding.controlsView.hideControls()

                LogHelper.logInfo(PlayerActivity.logTag, "videoResize() :: ")

                // Mode cycles 0, 1, 2, 0 and persists across clicks. Modes 0, 1 and 2 map to
                // resize modes 0, 3 and 4 with the fit, fill and zoom labels.
                HomeActivityAdsHelperResize.mode++
                if (HomeActivityAdsHelperResize.mode > 2) {
                    HomeActivityAdsHelperResize.mode = 0
                }

                val fullScreenButton = playerActivity.fullScreenButton
                fullScreenButton.setImageResource(android.R.color.transparent)

                val statusMessage = when (HomeActivityAdsHelperResize.mode) {
                    0 -> {
                        playerActivity.binding.piPlayer.setResizeMode(0)
                        playerActivity.controller?.pauseAndTrack()
                        val message2 = playerActivity.getResources().getString(R.string.zoom_transform_fit)
                        val fullScreenButton2 = playerActivity.fullScreenButton
                        fullScreenButton2.setImageResource(R.drawable.ic_zoom_fit)
                        message2
                    }
                    1 -> {
                        playerActivity.binding.piPlayer.setResizeMode(3)
                        playerActivity.controller?.pauseAndTrack()
                        val message3 = playerActivity.getResources().getString(R.string.zoom_transform_fill)
                        val fullScreenButton3 = playerActivity.fullScreenButton
                        fullScreenButton3.setImageResource(R.drawable.ic_zoom_fill)
                        message3
                    }
                    2 -> {
                        playerActivity.binding.piPlayer.setResizeMode(4)
                        playerActivity.controller?.pauseAndTrack()
                        val message4 = playerActivity.getResources().getString(R.string.zoom_transform_zoom)
                        val fullScreenButton4 = playerActivity.fullScreenButton
                        fullScreenButton4.setImageResource(R.drawable.ic_zoom_enabled)
                        message4
                    }
                    else -> ""
                }

                playerActivity.binding.piPlayer.setMessageWithTimeout(statusMessage)

                EventManager.trackPlayerAction("resize")

                return
            }
            3 -> {
                // Load and play the next video
                playerActivity.binding.controlsView.hideControls()
                playerActivity.playNext()
                return
            }
            4 -> {
                // Load and play the previous video, or restart the current one
                playerActivity.binding.controlsView.hideControls()
                playerActivity.pendingUserLaunchUri = null

                val controller = playerActivity.controller
                if (controller != null) {

                    // Captured before seeking so it can be stored as playbackPosition when moving
                    // to the previous item.
                    val positionBefore = controller.position

                    val exoPlayer = controller.player

                    // Without a player the action counts as a restart, so playbackPosition is left
                    // unchanged.
                    val action = if (exoPlayer == null) {
                        SeekAction.RESTART_CURRENT
                    } else {

                        val position = exoPlayer.currentPosition

                        val currentIndex = exoPlayer.n0()

                        val hasPrevious = exoPlayer.I()

                        val previousIndex = exoPlayer.u()

                        // Past 10 seconds the current video restarts instead of going back
                        val first = if (position >= 10000L) {
                            SeekDecision(SeekAction.RESTART_CURRENT, currentIndex)
                        } else if (hasPrevious) {
                            SeekDecision(SeekAction.PREVIOUS_ITEM, previousIndex)
                        } else {
                            SeekDecision(SeekAction.RESTART_CURRENT, currentIndex)
                        }

                        val seekAction = first.action
                        if (seekAction == SeekAction.PREVIOUS_ITEM) {
                            // With a resume pending, the player is re-prepared here and the flag
                            // is cleared. If the seek target is -1, nothing happens and the flag
                            // stays set.
                            if (controller.resumePending) {
                                controller.player?.let { current ->

                                    val seekTo = current.u()
                                    if (seekTo != -1) {

                                        current.j1(0L, seekTo, false)

                                        current.prepare()
                                        controller.resumePending = false
                                    }
                                }
                            } else {
                                controller.player?.A()
                            }
                        } else {
                            // A restart seeks through the controller to the chosen index at 0 ms.
                            controller.seekTo(first.index, 0L)
                        }
                        seekAction
                    }

                    // Only a move to the previous item records the pre-seek position.
                    if (action == SeekAction.PREVIOUS_ITEM) {
                        playerActivity.playbackPosition = positionBefore
                    }
                }

                EventManager.trackPlayerAction("previous")

                return
            }
            5 -> {
                // Close the banner
                playerActivity.handler.removeCallbacks(playerActivity.hideRunnable)
                playerActivity.binding.resumeBanner.setVisibility(View.GONE)
                EventManager.trackPlayerAction("resumed_hint_bar_closed")
                return
            }
            6 -> {
                // Hide the banner and start the video over
                playerActivity.handler.removeCallbacks(playerActivity.hideRunnable)
                playerActivity.binding.resumeBanner.setVisibility(View.GONE)
                playerActivity.resumeFromPosition()
                EventManager.trackPlayerAction("video_start_over")
                return
            }
            else -> {
                LogHelper.logInfo(PlayerActivity.logTag, "onClicked() :: ad_close_button clicked. Hiding Ad.")
                playerActivity.hideAdViews()
                return
            }
        }
    }
}
