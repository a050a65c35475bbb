package callbacks

import ads.AdPaidEventListener
import com.google.android.gms.ads.nativead.NativeAd
import com.lantarix.pivideoplayer.ads.BannerRectangularAdManager
import pi.logger.LogHelper

/**
 * AdMob native-ad listener for the waterfall step at [index] of a banner/rectangle manager (kind 2
 * of an R8-merged listener; only kind 2 is built). A loaded ad gets its paid-event listener, is
 * handed to the manager and reported loaded; when the activity is already gone it is destroyed.
 */
class NativeAdLoadedListener(
    private val manager: BannerRectangularAdManager,
    private val index: Int,
    private val adUnitId: String,
    private val kind: Int
) : NativeAd.OnNativeAdLoadedListener {

    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        if (!manager.isActivityAlive(manager.activity)) {
            nativeAd.destroy()
            return
        }
        LogHelper.logInfo(BannerRectangularAdManager.TAG, "onNativeAdLoaded() :: admob native ad loaded for " + manager.adPlacement)
        nativeAd.setOnPaidEventListener(AdPaidEventListener(manager, index, adUnitId, nativeAd, 0))
        // The ad is stored before onAdLoaded, so the callback can read it.
        manager.setAdObject(nativeAd)
        manager.callback.onAdLoaded()
    }
}
