package com.lantarix.pivideoplayer.ads

import adcallbacks.AdShowCallback
import ads.AdLoadTask
import ads.AdPlacement2
import ads.InterstitialShowAction
import com.lantarix.pivideoplayer.ui.activity.HomeActivity
import pi.logger.LogHelper as Logger

class InterstitialAdManager(
    adPlacement: AdPlacement2,
    activity: HomeActivity,
    val adCallback: AdShowCallback
) : AbstractAdManager(adPlacement, activity, adCallback) {

    /**
     * HomeActivityAdsHelper uses this tag when logging inflate attempts.
     */
    val logTag2 = Logger.makeTag("InterstitialAdManager")

    /**
     * The load is always dispatched to the main thread, whatever thread the caller is on.
     */
    override fun loadAdInternal(loadStartTime: Int) {
        runOnMainThread {
            loadInterstitialAd(loadStartTime)
        }
    }

    /** Runs the interstitial waterfall step at [index]. */
    fun loadInterstitialAd(index: Int) {
        AdLoadTask(index, this, 1).invoke()
    }

    /** Shows the interstitial the manager holds, or reports why it can't. */
    fun showAd() {
        InterstitialShowAction(this).run()
    }
}
