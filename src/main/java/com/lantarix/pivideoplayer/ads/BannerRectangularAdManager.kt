/*
 * Handles banner and rectangle placements, adding AppLovin native ad and banner auto-refresh
 * handling to the base waterfall. loadAdInternal records the step and hands it to an AdLoadTask on
 * the main thread. showIn places a loaded ad into a holder view and arms the refresh timer. Pause
 * and resume stop and restart an AppLovin banner's own auto refresh, and cleanup on destroy
 * releases the native ad loader together with any native ad it produced.
 */
package com.lantarix.pivideoplayer.ads

import ads.AdLoadListener
import ads.AdLoadTask
import ads.AdPlacement2
import ads.BannerAdInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import kotlinx.coroutines.launch
import pi.logger.LogHelper

class BannerRectangularAdManager(
    adPlacement: AdPlacement2,
    activity: AppCompatActivity,
    listener: AdLoadListener
) : AbstractAdManager(adPlacement, activity, listener) {

    companion object {
        @JvmField
        val TAG = LogHelper.toLogTag("BannerRectangularAdManager")
    }

    /**
     * Reset to 0 each time showIn places an ad into a holder.
     */
    var shownCount = 0

    /**
     * destroyAdObject skips a MaxAd, so here it is released through the loader before the loader
     * itself is destroyed and the pending index cleared.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun cleanup() {
        val currentAd = adObject as? MaxAd
        adPlacement.also { placement ->
            if (currentAd != null) {
                nativeAdLoader?.destroy(currentAd)
                LogHelper.logVerbose(
                    TAG,
                    "cleanup() :: destroyed current native ad for $placement"
                )
            }
            nativeAdLoader?.destroy()
            nativeAdLoader = null
            pendingAdIndex = -1
            LogHelper.logVerbose(
                TAG,
                "cleanup() :: AppLovin native ad loader destroyed for $placement"
            )
        }
    }

    /**
     * Not assigned in this class except to null in cleanup, so every use goes through a safe call.
     */
    var nativeAdLoader: MaxNativeAdLoader? = null

    // Tracks which mediated network index we have a pending AppLovin native ad request for.
    var pendingAdIndex: Int = -1

    /**
     * pendingAdIndex is set to the step before the task starts, and cleanup sets it back to -1.
     */
    override fun loadAdInternal(index: Int) {
        runOnMainThread {
            // requests the ad of the waterfall step at [index]
            pendingAdIndex = index
            AdLoadTask(index, this, 0).invoke()
        }
    }

    /**
     * Does nothing unless the activity is alive and an ad is loaded. Inflation is launched on
     * mainScope while the refresh timer is armed at once, so a banner reloads refreshIntervalMs
     * after being shown.
     */
    fun showIn(adHolderView: FrameLayout) {
        if (isActivityAlive(activity) && adObject != null) {
            mainScope.launch {
                // puts the loaded ad into the holder
                BannerAdInflater(this@BannerRectangularAdManager, adHolderView).inflateAd()
            }
            scheduleRefreshTimer()
            shownCount = 0
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun pause() {
        adObject?.let { ad ->
            when (ad) {
                is MaxAdView -> {
                    // stop the banner's auto refresh while the activity is paused
                    LogHelper.logVerbose(
                        TAG,
                        "pause() :: stopping auto refresh for Applovin banner ad - " + adPlacement
                    )

                    // Set before stopping so that the pause can take effect immediately.
                    ad.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
                    
                    ad.stopAutoRefresh()
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun resume() {
        adObject?.let { ad ->
            when (ad) {
                is MaxAdView -> {
                    // Auto refresh restarts only for a visible banner, so a hidden banner stays
                    // paused after resume.
                    if (ad.visibility == View.VISIBLE) {
                        LogHelper.logVerbose(
                            TAG,
                            "resume() :: starting auto refresh for Applovin banner ad - " + adPlacement
                        )
                        ad.startAutoRefresh()
                    }
                }
            }
        }
    }
}
