/*
 * Shows the interstitial the manager holds, picked by its runtime type. An AdMob InterstitialAd is
 * shown on the manager's activity. A MAX ad is shown only when ready; otherwise it is destroyed
 * and reported as "not_ready". Anything else is destroyed and reported with UNKNOWN.
 */
package ads

import com.applovin.mediation.ads.MaxInterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.lantarix.pivideoplayer.ads.InterstitialAdManager
import com.lantarix.pivideoplayer.helpers.AppExecutors
import pi.logger.LogHelper
import java.util.concurrent.ExecutorService

class InterstitialShowAction(private val manager: InterstitialAdManager) {

    fun run() {
        val adObject: Any? = manager.adObject
        val logTag = manager.logTag2

        // A null adObject fails both type checks and takes the last branch.
        if (adObject is InterstitialAd) {
            val executor: ExecutorService = AppExecutors.executor
            // Show results for this ad come through the InterstitialFullScreenCallback set when it
            // loaded.
            LogHelper.logInfo(logTag, "inflateAd() :: Inflating AdMob interstitial ad")
            (manager.adObject as InterstitialAd).show(manager.activity)
        } else if (adObject is MaxInterstitialAd) {
            val adCallback = manager.adCallback

            val executor: ExecutorService = AppExecutors.executor
            LogHelper.logInfo(logTag, "inflateAd() :: Inflating AppLovin interstitial ad")
            val maxAd = manager.adObject as MaxInterstitialAd
            if (maxAd.isReady()) {
                LogHelper.logInfo(logTag, "inflateApplovinInterstitialAd() :: Ad is ready, trying to show ad now.")
                maxAd.showAd()
            } else {
                LogHelper.logError(logTag, "inflateApplovinInterstitialAd() :: ERROR. Ad loaded but NOT READY to show.")
                // The unready ad is dropped before the failure is reported.
                manager.destroyAdObject()
                adCallback.onAdShowFailed(AdNetwork.APPLOVIN, "not_ready")
            }
        } else {
            val executor: ExecutorService = AppExecutors.executor
            LogHelper.logError(logTag, "inflateAd() :: Unknown ad object type: " + adObject + " — firing onShowFailure(UNKNOWN, unknown_type)")
            manager.destroyAdObject()
            manager.adCallback.onAdShowFailed(AdNetwork.UNKNOWN, "unknown_type")
        }
    }
}
