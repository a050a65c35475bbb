/*
 * Takes AdMob's load result for one interstitial waterfall step. On success it attaches a
 * paid-event listener and InterstitialFullScreenCallback to the ad, stores the ad in the manager
 * and reports onAdLoaded. On failure it passes control to the next waterfall index.
 */
package ads

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.lantarix.pivideoplayer.ads.InterstitialAdManager
import com.lantarix.pivideoplayer.helpers.AppExecutors
import pi.logger.LogHelper
import java.util.concurrent.ExecutorService
import kotlin.jvm.internal.Ref

class InterstitialLoadCallback(
    private val manager: InterstitialAdManager,
    private val waterfallIndex: Int,
    private val adName: String
) : InterstitialAdLoadCallback() {

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        val executor: ExecutorService = AppExecutors.executor
        LogHelper.logInfo(manager.logTag2, "onAdLoaded() :: admob interstitial ad loaded for " + manager.adPlacement)
        interstitialAd.setOnPaidEventListener(AdPaidEventListener(manager, waterfallIndex, adName, interstitialAd, 2))
        val sdkResponse = Ref.ObjectRef<String>()
        // The text "null" stays when the response has no mediation adapter class name.
        sdkResponse.element = "null"
        if (interstitialAd.getResponseInfo()?.getMediationAdapterClassName() != null) {
             sdkResponse.element = interstitialAd.getResponseInfo()?.getMediationAdapterClassName().toString()
        }
        
        // The ad is stored before the cast below and before onAdLoaded, so both see this ad in
        // manager.adObject.
        manager.setAdObject(interstitialAd)
        (manager.adObject as InterstitialAd).setFullScreenContentCallback(
            InterstitialFullScreenCallback(manager, sdkResponse, waterfallIndex)
        )
        manager.adCallback.onAdLoaded()
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        val executor: ExecutorService = AppExecutors.executor
        LogHelper.logInfo(manager.logTag2, "onAdFailedToLoad() :: admob interstitial ad load failed for " + manager.adPlacement + " with message " + loadAdError.message)
        // Example: a failure at index 2 makes the manager try index 3.
        manager.loadAdInternal(waterfallIndex + 1)
    }
}
