package app.listeners

import android.view.View
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity
import pi.logger.LogHelper

/**
 * Runnable posted by the player. The [action] code selects the body.
 */
class PlayerActionRunnable(
    private val activity: PlayerActivity,
    private val action: Int
) : Runnable {

    /**
     * The action code is fixed at construction, so one instance always runs the same body however
     * often it is posted.
     */
    override fun run() {
        when (action) {
            SHOW_OVERLAY -> activity.binding.overlayView.visibility = View.VISIBLE

            SHOW_AD -> {
                LogHelper.logVerbose(PlayerActivity.TAG, "onGesturePause() :: try showing ad after 500ms")
                // The activity can finish or be destroyed before this runs, so the ad is attempted
                // only while it is still alive.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    activity.updateBannerAd()
                }
            }

            FINISH -> activity.finish()

            HIDE_LOADING -> activity.hideLoading()

            else -> activity.binding.promptLayout.visibility = View.GONE
        }
    }

    /**
     * Only 0 to 2 and 4 are named. Any other code falls to the branch that hides the resume prompt.
     */
    companion object {
        private const val SHOW_OVERLAY = 0
        private const val SHOW_AD = 1
        private const val FINISH = 2
        private const val HIDE_LOADING = 4
    }
}
