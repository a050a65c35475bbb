package tasks

import ads.InterstitialLoadTrigger
import com.lantarix.pivideoplayer.ads.HomeActivityAdsHelper

/**
 * Action posted for later, picked by [kind]. Kind 2: the first video of the process was opened, so
 * the registered Home ads helper (if it is still alive) requests its interstitial.
 */
class DelayedAction(private val kind: Int) : Runnable {
    override fun run() {
        val helper = InterstitialLoadTrigger.activityRef?.get() as? HomeActivityAdsHelper ?: return
        helper.requestLoad("first_video_open")
    }
}
