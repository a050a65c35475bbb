package callbacks

import adcallbacks.AdShowCallback
import ads.AdNetwork
import ads.ConsentLambda
import android.content.Context
import android.net.ConnectivityManager
import android.os.SystemClock
import android.view.View
import app.analytics.EventManager
import com.lantarix.pivideoplayer.ads.HomeActivityAdsHelper
import flags.AdsFlags
import pi.logger.LogHelper

/**
 * Callback of the Home interstitial (kind 8 of an R8-merged callback; only kind 8 is built). A load
 * marks the ad ready; a failed waterfall schedules a retry a minute later per attempt, up to the
 * helper's maxRetries, then reports the retries as exhausted; a shown, failed or closed ad is
 * used up.
 */
class AdCallback(private val helper: HomeActivityAdsHelper, private val kind: Int) : AdShowCallback {

    override fun onAdLoaded() {
        helper.loadInFlight = false
        helper.interstitialLoaded = true
        helper.adLoadedAtMillis = SystemClock.elapsedRealtime()
        AdsFlags.retryAttempt = 0
        AdsFlags.retryTargetTime = null
    }

    override fun onAdViewReady(view: View) {
    }

    override fun onAdFailed() {
        helper.loadInFlight = false
        if (AdsFlags.retryAttempt < helper.maxRetries) {
            AdsFlags.retryAttempt++
            val delay = helper.oneMinuteMillis * AdsFlags.retryAttempt
            AdsFlags.retryTargetTime = SystemClock.elapsedRealtime() + delay
            LogHelper.logInfo(helper.logTag, "onAdFailed() :: retry #" + AdsFlags.retryAttempt + " in " + delay + "ms")
            helper.mainHandler.removeCallbacks(helper.retryLoadAction)
            helper.mainHandler.postDelayed(helper.retryLoadAction, delay)
        } else {
            val cm = helper.activity.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val online = cm.activeNetworkInfo?.isConnected == true
            EventManager.launch(ConsentLambda(helper.adPlacement, online, 1))
        }
    }

    override fun onAdShown(network: AdNetwork) {
        consumed()
    }

    override fun onAdShowFailed(network: AdNetwork, reason: String) {
        LogHelper.logWarning(helper.logTag, "onAdShowFailed() :: $network $reason")
        consumed()
    }

    override fun onAdClosed() {
        consumed()
    }

    private fun consumed() {
        helper.interstitialLoaded = false
        helper.adLoadedAtMillis = null
    }
}
