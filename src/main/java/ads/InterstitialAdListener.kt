/*
 * Listens to one AppLovin MAX interstitial load attempt and forwards its events to the manager. A
 * successful load hands the ad to the manager before callers are told. A failed load destroys this
 * ad and asks the manager to load with the next attempt index. Clicks and impressions are posted
 * to the main thread as AdEventLambda events, and the attempt number serves as the index of the
 * waterfall name.
 */
package ads

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.lantarix.pivideoplayer.ads.InterstitialAdManager
import pi.logger.LogHelper

class InterstitialAdListener(
    val manager: InterstitialAdManager,
    val interstitialAd: MaxInterstitialAd,
    val attempt: Int
) : MaxAdViewAdListener {

    override fun onAdLoaded(ad: MaxAd) {
        manager.run {
            LogHelper.logInfo(logTag2, "onAdLoaded() :: applovin interstitial ad loaded for ${adPlacement}")
            // The ad object is stored before onAdLoaded is reported, so callers can show it as
            // soon as they are notified.
            setAdObject(interstitialAd)
            adCallback.onAdLoaded()
        }
    }

    override fun onAdClicked(ad: MaxAd) {
        manager.run {
            LogHelper.logInfo(logTag2, "onAdClicked() :: applovin interstitial ad clicked.")
            // Mode 0 reports a click; when MAX gives no network name, "Applovin" is reported as
            // the mediated network.
            runOnMainThread(AdEventLambda(
                this, attempt, AdNetwork.APPLOVIN.name,
                ad.networkName ?: "Applovin", 0
            ))
        }
    }

    override fun onAdCollapsed(ad: MaxAd) {
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        manager.run {
            LogHelper.logWarning(
                logTag2,
                "onAdDisplayFailed() :: AppLovin show failed for ${adPlacement} with code=${error.code}, message=${error.message}"
            )
            // The stored ad is dropped before the failure is reported, so the caller cannot show
            // the same ad again.
            destroyAdObject()
            adCallback.onAdShowFailed(AdNetwork.APPLOVIN, error.message)
        }
    }

    override fun onAdDisplayed(ad: MaxAd) {
        manager.run {
            LogHelper.logInfo(logTag2, "onAdDisplayed() :: applovin interstitial ad impression.")
            // Mode 1 records an impression, updating the manager's timing and count before the
            // shown callback below runs.
            runOnMainThread(AdEventLambda(
                this, attempt, AdNetwork.APPLOVIN.name,
                ad.networkName ?: "Applovin", 1
            ))
            adCallback.onAdShown(AdNetwork.APPLOVIN)
        }
    }

    override fun onAdExpanded(ad: MaxAd) {
    }

    override fun onAdHidden(ad: MaxAd) {
        manager.run {
            LogHelper.logInfo(logTag2, "onAdHidden() :: applovin interstitial ad hidden.")
            destroyAdObject()
            adCallback.onAdClosed()
        }
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        manager.run {
            LogHelper.logInfo(
                logTag2,
                "onAdLoadFailed() :: applovin interstitial ad load failed for $adPlacement with message ${error.message}"
            )
            // The listeners are detached before destroy, so the discarded ad no longer calls back
            // into this listener.
            interstitialAd.run {
                setListener(null)
                setRevenueListener(null)
                destroy()
            }
            // The next load uses attempt + 1, so a later click or impression reads the next entry
            // in the manager's network names.
            loadAdInternal(attempt + 1)
        }
    }
}
