package com.lantarix.pivideoplayer.ads

import ads.AdLoadListener
import adsupport.AdPlacement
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

/**
 * Loads AppLovin native ads through one MaxNativeAdLoader, using the inherited waterfall, and
 * places the ad view in a FrameLayout holder.
 */
class BannerRectangularAdManager(
    adPlacement: AdPlacement,
    activity: AppCompatActivity,
    listener: AdLoadListener?
) : AbstractAdManager(adPlacement, activity, listener) {

    companion object {
        private val TAG = LogHelper.toLogTag("BannerRectangularAdManager")
    }

    private var shownCount = 0

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun cleanup() {
        // A held MaxAd must be released through the loader, because the base destroyAdObject()
        // skips MaxAd. The loader itself is destroyed afterwards.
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
            // -1 means no request is pending.
            pendingAdIndex = -1
            LogHelper.logVerbose(
                TAG,
                "cleanup() :: AppLovin native ad loader destroyed for $placement"
            )
        }
    }

    private var nativeAdLoader: MaxNativeAdLoader? = null

    // Tracks which mediated network index we have a pending AppLovin native ad request for.
    private var pendingAdIndex: Int = -1

    override fun loadAdInternal(index: Int) {
        runOnMainThread {
            // requests the ad of the mediated network at [index]
            val adUnitId = networkNames.getOrNull(index)?.toString()
            if (adUnitId == null) {
                onAdLoadError(index, null, "")
            } else {
                pendingAdIndex = index
                // Created lazily on the first request and reused until cleanup().
                val loader = nativeAdLoader
                    ?: MaxNativeAdLoader(adUnitId, activity).also { nativeAdLoader = it }
                loader.loadAd()
            }
        }
    }

    /**
     * Acts only while the activity is alive and an ad is held. The view is detached from its old
     * parent first, because Android rejects adding a View that already has one. The refresh
     * countdown starts at display time.
     */
    fun showAdIn(adHolderView: FrameLayout) {
        if (activity.isActivityAlive() && adObject != null) {
            mainScope.launch {
                // puts the loaded ad view into the holder
                val adView = adObject as? View ?: return@launch
                (adView.parent as? ViewGroup)?.removeView(adView)
                adHolderView.removeAllViews()
                adHolderView.addView(adView)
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
