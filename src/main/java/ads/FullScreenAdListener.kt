/*
 * Handles full-screen callbacks for one of two kinds, and each callback casts target and context
 * for its kind. Kind 0 tracks an AppOpenAdLoader. An impression counts it and records
 * showStartTime, and a click reports the time since then. Dismissal or a failed show clears the ad
 * and calls loadAd2 to fetch the next one. Kind 1 reacts only to show and dismiss, passing the
 * adapter to onAdOpened and onAdClosed. Its other callbacks do nothing.
 */
package ads

import app.analytics.EventManager
import android.content.Context
import com.google.ads.mediation.AbstractAdViewAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.mediation.MediationInterstitialListener
import com.lantarix.pivideoplayer.ads.AppOpenAdHelper
import pi.logger.LogHelper

/**
 * Full-screen content callback: kind 0 tracks the app-open ad of an [AppOpenAdLoader],
 * kind 1 forwards open/close events to a mediation interstitial listener.
 */
class FullScreenAdListener private constructor(
    private val kind: Int,
    private val target: Any,
    private val context: Any
) : FullScreenContentCallback() {

    override fun onAdClicked() {
        if (kind == 0) {
            val owner = target as AppOpenAdLoader
            LogHelper.logInfo(AppOpenAdHelper.TAG, "onAdClicked() :: app open ad click - " + owner.placement + ".")
            // Milliseconds between the recorded impression time and this click.
            val sinceImpression = System.currentTimeMillis() - owner.showStartTime
            EventManager.trackAdClicked(owner.placement, "admob_app_open", owner.adNetwork, owner.waterfallKey, owner.adapterName, owner.adUnitId, sinceImpression)
        }
    }
    override fun onAdDismissedFullScreenContent() {
        if (kind == 0) {
            val owner = target as AppOpenAdLoader
            // The ad is cleared before loadAd2 so isAvailable is false and loadWaterfall does not
            // return early.
            owner.ad = null
            owner.showing = false
            LogHelper.logInfo(AppOpenAdHelper.TAG, "onAdDismissedFullScreenContent() :: " + owner.placement)
            val appContext = context as Context
            owner.loadAd2(appContext)
        } else {
            (context as MediationInterstitialListener).onAdClosed(target as AbstractAdViewAdapter)
        }
    }
    override fun onAdFailedToShowFullScreenContent(e: AdError) {
        if (kind == 0) {
            val owner = target as AppOpenAdLoader
            owner.ad = null
            owner.showing = false
            LogHelper.logInfo(AppOpenAdHelper.TAG, "onAdFailedToShowFullScreenContent() :: for " + owner.placement + " with error" + e.message)
            val appContext = context as Context
            owner.loadAd2(appContext)
        }
    }
    override fun onAdImpression() {
        if (kind == 0) {
            val owner = target as AppOpenAdLoader
            owner.impressions++
            LogHelper.logInfo(AppOpenAdHelper.TAG, "onAdImpression() :: app open ad impression - " + owner.placement + ".")
            owner.showStartTime = System.currentTimeMillis()
            // Example: the first impression raises impressions from 0 to 1 and is flagged first.
            // Later impressions give 2, 3 and so on, because nothing shown here resets the
            // counter.
            val isFirstImpression = owner.impressions == 1
            // Runs from the loadStartTime set in loadAd2 to this impression, so it includes all
            // waterfall attempts and any wait before showing.
            val timeToRender = owner.showStartTime - owner.loadStartTime
            EventManager.trackAdImpression(owner.placement, "admob_app_open", owner.adNetwork, owner.waterfallKey, owner.adapterName, owner.adUnitId, isFirstImpression, timeToRender)
        }
    }
    override fun onAdShowedFullScreenContent() {
        if (kind == 0) {
            val owner = target as AppOpenAdLoader
            // shown is never cleared in this class.
            owner.shown = true
            LogHelper.logInfo(AppOpenAdHelper.TAG, "onAdShowedFullScreenContent() :: " + owner.placement)
        } else {
            (context as MediationInterstitialListener).onAdOpened(target as AbstractAdViewAdapter)
        }
    }

    /**
     * Kind 0 keeps the loader as target and the app context as context, which dismissal and show
     * failure pass to loadAd2.
     */
    constructor(owner: AppOpenAdLoader, showCallback: () -> Unit, appContext: Context) : this(0, owner, appContext)

    /**
     * Kind 1 keeps the adapter as target and the mediation listener as context.
     */
    constructor(adapter: AbstractAdViewAdapter, listener: MediationInterstitialListener) : this(1, adapter, listener)
}
