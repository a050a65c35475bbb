/*
 * Relays AppLovin MAX banner callbacks for one waterfall entry to a BannerRectangularAdManager. A
 * load failure destroys the view and passes index + 1 to loadAdInternal. The first successful load
 * hands the view to the manager and fires its loaded callback. Later loads on the same view are
 * only logged as refreshes. Clicks and impressions are posted to the main thread as AdEventLambda
 * actions, with the network name falling back to "Applovin".
 */
package ads

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.lantarix.pivideoplayer.ads.BannerRectangularAdManager
import kotlin.jvm.internal.Ref
import pi.logger.LogHelper

/**
 * loadedFlag is a mutable box, so it is read and set through element and can be shared with
 * whoever created this listener.
 */
class ApplovinBannerListener(val loadedFlag: Ref.BooleanRef, val manager: BannerRectangularAdManager, val adView: MaxAdView, val waterfallName: String, val index: Int) : MaxAdViewAdListener {

    override fun onAdClicked(ad: MaxAd) {
        val placement = manager.adPlacement
        val adSource: String = ad.getNetworkName() ?: "Applovin"
        LogHelper.logInfo(BannerRectangularAdManager.TAG, "onAdClicked() :: applovin banner ad clicked for $placement from - $adSource")
        // The last argument is 0 here and 1 in onAdDisplayed, which is what tells the two events
        // apart.
        manager.runOnMainThread(AdEventLambda(manager, index, "APPLOVIN", adSource, 0))
    }

    /**
     * Collapse, expand, hide and display-failure callbacks are ignored.
     */
    override fun onAdCollapsed(ad: MaxAd) {
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
    }

    override fun onAdDisplayed(ad: MaxAd) {
        val placement = manager.adPlacement
        val adSource: String = ad.getNetworkName() ?: "Applovin"
        LogHelper.logInfo(BannerRectangularAdManager.TAG, "onAdDisplayed() :: applovin banner ad impression for $placement with waterfall - $waterfallName and from ad network- $adSource")
        manager.runOnMainThread(AdEventLambda(manager, index, "APPLOVIN", adSource, 1))
    }

    override fun onAdExpanded(ad: MaxAd) {
    }

    override fun onAdHidden(ad: MaxAd) {
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        LogHelper.logInfo(BannerRectangularAdManager.TAG, "onAdLoadFailed() :: applovin banner ad load failed for ${manager.adPlacement} RequestConfiguration with error - $error")
        // The failed view is destroyed before the next waterfall entry is tried.
        adView.destroy()
        manager.loadAdInternal(index + 1)
    }

    override fun onAdLoaded(ad: MaxAd) {
        LogHelper.logVerbose(BannerRectangularAdManager.TAG, "onAdLoaded() :: applovin banner ad instance = $ad")
        // Only the first load counts as a new ad. Later onAdLoaded calls on this view fall through
        // to the refresh log.
        if (!loadedFlag.element) {
            loadedFlag.element = true
            val placement = manager.adPlacement
            val adSource: String = ad.getNetworkName() ?: "Applovin"
            LogHelper.logInfo(BannerRectangularAdManager.TAG, "onAdLoaded() :: applovin banner ad loaded for $placement from - $adSource")
            manager.setAdObject(adView)
            manager.callback.onAdLoaded()
            return
        }
        val placement = manager.adPlacement
        val adSource: String = ad.getNetworkName() ?: "Applovin"
        LogHelper.logInfo(BannerRectangularAdManager.TAG, "onAdLoaded() :: applovin banner ad refreshed for $placement from - $adSource")
    }
}
