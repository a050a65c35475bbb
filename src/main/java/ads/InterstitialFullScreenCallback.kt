/*
 * Reacts to AdMob full-screen events for the interstitial that an InterstitialAdManager holds.
 * Clicks and impressions are logged and sent to the main thread as AdEventLambda with codes 0 and
 * 1. Each carries the waterfall index and the adapter name in adNetworkRef. Dismissal and show
 * failure destroy the held ad before notifying adCallback; a successful show only reports
 * onAdShown with ADMOB.
 */
package ads

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.lantarix.pivideoplayer.ads.InterstitialAdManager
import com.lantarix.pivideoplayer.helpers.AppExecutors
import pi.logger.LogHelper
import java.util.concurrent.ExecutorService
import kotlin.jvm.internal.Ref

class InterstitialFullScreenCallback(
    private val manager: InterstitialAdManager,
    private val adNetworkRef: Ref.ObjectRef<String>,
    private val waterfallIndex: Int
) : FullScreenContentCallback() {

    override fun onAdClicked() {
        val executor: ExecutorService = AppExecutors.executor
        LogHelper.logInfo(manager.logTag2, "onAdClicked() :: interstitial ad clicked.")
        // adNetworkRef is read when the event fires; InterstitialLoadCallback fills it with the
        // mediation adapter class name, or the text "null".
        manager.runOnMainThread(AdEventLambda(manager, waterfallIndex, AdNetwork.ADMOB.name, adNetworkRef.element, 0))
    }

    override fun onAdDismissedFullScreenContent() {
        val executor: ExecutorService = AppExecutors.executor
        LogHelper.logInfo(manager.logTag2, "onAdDismissedFullScreenContent() :: Ad was dismissed.")
        // The used ad is destroyed before adCallback hears of the close.
        manager.destroyAdObject()
        manager.adCallback.onAdClosed()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        val executor: ExecutorService = AppExecutors.executor
        val logTag: String = manager.logTag2
        val placement = manager.adPlacement.toString()
        val code: Int = adError.code
        val message: String = adError.message
        LogHelper.logWarning(logTag, "onAdFailedToShowFullScreenContent() :: AdMob show failed for " + placement + " with code=" + code + ", message=" + message)
        // As on dismissal, the ad is destroyed before the failure, with AdMob's message, goes to
        // adCallback.
        manager.destroyAdObject()
        val adNetwork = AdNetwork.ADMOB
        manager.adCallback.onAdShowFailed(adNetwork, message)
    }

    override fun onAdImpression() {
        val executor: ExecutorService = AppExecutors.executor
        LogHelper.logInfo(manager.logTag2, "onAdImpression() :: interstitial ad impression for " + manager.adPlacement + " from " + adNetworkRef.element)
        manager.runOnMainThread(AdEventLambda(manager, waterfallIndex, AdNetwork.ADMOB.name, adNetworkRef.element, 1))
    }

    override fun onAdShowedFullScreenContent() {
        val executor: ExecutorService = AppExecutors.executor
        LogHelper.logInfo(manager.logTag2, "onAdShowedFullScreenContent() :: Ad showed fullscreen content.")
        val adNetwork = AdNetwork.ADMOB
        manager.adCallback.onAdShown(adNetwork)
    }
}
