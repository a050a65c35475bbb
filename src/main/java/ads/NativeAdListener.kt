/*
 * Handles a MAX native ad load for one waterfall step of a BannerRectangularAdManager.
 * pendingAdIndex records the index of the held ad: it is set to this index on load and to -1 after
 * failure or expiry. A load destroys any earlier MaxAd through the manager's native loader before
 * storing the new one, and a failure moves on to the next index. A click goes to the main thread
 * as AdEventLambda code 0, with the network name falling back to "Applovin".
 */
package ads

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.lantarix.pivideoplayer.ads.BannerRectangularAdManager
import com.lantarix.pivideoplayer.helpers.AppExecutors
import pi.logger.LogHelper
import java.util.concurrent.ExecutorService

class NativeAdListener(
    private val manager: BannerRectangularAdManager,
    private val waterfallIndex: Int
) : MaxNativeAdListener() {

    override fun onNativeAdClicked(nativeAd: MaxAd) {
        val executor: ExecutorService = AppExecutors.executor
        LogHelper.logInfo(BannerRectangularAdManager.TAG, "onNativeAdClicked() :: applovin native ad clicked for " + manager.adPlacement + " from - " + (nativeAd.getNetworkName() ?: "Applovin"))
        manager.runOnMainThread(AdEventLambda(manager, waterfallIndex, AdNetwork.APPLOVIN.name, nativeAd.getNetworkName() ?: "Applovin", 0))
    }

    override fun onNativeAdExpired(nativeAd: MaxAd) {
        // Expiry only resets the index; the expired ad stays stored and no reload starts here.
        manager.pendingAdIndex = -1
        val executor: ExecutorService = AppExecutors.executor
        LogHelper.logInfo(BannerRectangularAdManager.TAG, "onNativeAdExpired() :: applovin native ad expired for " + manager.adPlacement)
    }

    override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
        val executor: ExecutorService = AppExecutors.executor
        LogHelper.logInfo(BannerRectangularAdManager.TAG, "onNativeAdLoadFailed() :: applovin native ad load failed for " + manager.adPlacement + " with error - " + error)
        manager.pendingAdIndex = -1
        manager.loadAdInternal(waterfallIndex + 1)
    }

    override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, nativeAd: MaxAd) {
        val executor: ExecutorService = AppExecutors.executor
        LogHelper.logInfo(BannerRectangularAdManager.TAG, "onNativeAdLoaded() :: applovin native ad loaded for " + manager.adPlacement + " from - " + (nativeAd.getNetworkName() ?: "Applovin"))

        // as? gives null when nothing or a non-MaxAd object is held, and then nothing is
        // destroyed.
        val ad = manager.adObject as? MaxAd
        if (ad != null) {
            val loader: MaxNativeAdLoader? = manager.nativeAdLoader
            loader?.destroy(ad)
            "onNativeAdLoaded() :: destroyed old native ad for " + manager.adPlacement
        }

        // The index and the ad are set before onAdLoaded so the callback sees the new state.
        manager.pendingAdIndex = waterfallIndex
        manager.setAdObject(nativeAd)
        manager.callback.onAdLoaded()
    }
}
