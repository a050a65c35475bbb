/*
 * Handles the banner's taps, choosing the behaviour by the action code that
 * BackgroundPlaybackBannerFragment passes in: 0 reopens the player, 1 toggles play/pause, and any
 * other value stops playback. Each path logs the interaction with the host screen's name.
 */
package app.videolist

import android.content.Intent
import android.view.View
import com.lantarix.pivideoplayer.helpers.ExceptionLogger
import com.lantarix.pivideoplayer.service.AppPlaybackService
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity
import app.analytics.EventManager
import pi.logger.LogHelper
import app.playback.BackgroundPlaybackState
import app.playback.util.MediaHelper
import app.session.SessionEndReason

class BannerClickListener(
    private val fragment: BackgroundPlaybackBannerFragment,
    private val action: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> { // banner body — return to PlayerActivity
                EventManager.logBannerInteraction("banner_click", fragment.getAnalyticsScreen())
                val intent = Intent(fragment.requireContext(), PlayerActivity::class.java).apply {
                    putExtra("reconnectToService", true)
                    // SINGLE_TOP reuses a PlayerActivity already on top of the task instead of
                    // stacking a new one; the reconnectToService extra is sent either way.
                    flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                }
                fragment.startActivity(intent)
            }
            1 -> { // play/pause
                // Does nothing while no controller is connected.
                fragment.controller?.let { player ->
                    val playing = player.isPlaying
                    EventManager.logBannerInteraction(if (playing) "pause" else "play", fragment.getAnalyticsScreen())
                    if (playing) player.pause() else player.play()
                }
            }
            else -> { // close — user explicitly stopped
                // The session end is reported before the stop request, so it is recorded even if
                // starting the service fails.
                MediaHelper.reportSessionEnded(SessionEndReason.USER_STOPPED)
                EventManager.logBannerInteraction("close", fragment.getAnalyticsScreen())
                val ctx = fragment.requireContext()
                try {
                    val stopIntent =
                        Intent(ctx, AppPlaybackService::class.java).apply {
                            action = "com.lantarix.library.service.action.STOP_PLAYBACK"
                        }
                    ctx.startService(stopIntent)
                } catch (e: Throwable) {
                    LogHelper.logWarning(BackgroundPlaybackBannerFragment.TAG, "startService(STOP) rejected", e)
                    ExceptionLogger.reportNonFatal(e)
                    // startService can throw, for example under the platform's background-start
                    // limits. Marking background playback inactive then hides the banner and
                    // releases its controller through the fragment's observer.
                    BackgroundPlaybackState.active.setValue(false)
                }
            }
        }
    }
}
