package com.lantarix.pivideoplayer.ads

import adcallbacks.AdShowCallback
import adsdk.AdPlacement
import com.lantarix.pivideoplayer.ui.activity.HomeActivity
import logging.Logger

class InterstitialAdManager(
    adPlacement: AdPlacement,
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
}
