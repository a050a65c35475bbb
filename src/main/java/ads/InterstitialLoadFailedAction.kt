/*
 * Reports that every interstitial waterfall entry failed. It logs the count and checks
 * connectivity, then sends an AdRequestEvent with the placement, the online flag and the waterfall
 * count, and finally calls onAdFailed.
 */
package ads

import android.net.ConnectivityManager
import app.analytics.AdRequestEvent
import app.analytics.EventManager
import com.lantarix.pivideoplayer.ads.InterstitialAdManager
import com.lantarix.pivideoplayer.helpers.AppExecutors
import pi.logger.LogHelper
import java.util.concurrent.ExecutorService

class InterstitialLoadFailedAction(private val manager: InterstitialAdManager) {

    fun run() {
        val executor: ExecutorService = AppExecutors.executor
        val logTag = manager.logTag2
        val networkNames = manager.networkNames
        val waterfallCount = networkNames.size

        LogHelper.logInfo(logTag, "loadAd() :: all waterfall ad load failed for " + manager.adPlacement + " with " + waterfallCount + " waterfalls")

        val context = manager.activity.getApplicationContext()
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
        val systemService = context.getSystemService("connectivity") as ConnectivityManager

        val networkInfo = systemService.getActiveNetworkInfo()

        // Online only when an active network exists and reports connected; having no active
        // network counts as offline.
        var isOnline = false
        if (networkInfo != null && networkInfo.isConnected()) {
            isOnline = true
        }

        EventManager.launch(AdRequestEvent(manager.adPlacement, isOnline, networkNames.size, 1))
        manager.adCallback.onAdFailed()
    }
}
