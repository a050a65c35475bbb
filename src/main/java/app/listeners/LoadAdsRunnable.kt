/*
 * Runnable whose kind picks its action. Kind 0 logs whether ad SDK setup has finished, builds a
 * bottom-banner ad manager, stores it on the owner and then loads it. Other kinds refresh the
 * owner's list.
 */
package app.listeners

import ads.AdPlacement
import ads.AdsSdkInitManager
import app.banner.BannerAdCallback
import pi.logger.LogHelper
import com.lantarix.pivideoplayer.ads.BannerRectangularAdManager

class LoadAdsRunnable(val owner: BaseVideoListActivity, val kind: Int) : Runnable {
    override fun run(){
        when (kind) {
            0 -> { LogHelper.logVerbose(owner.logTag, "loadAdsAction() :: isAllAdsSDKInitComplete = " + AdsSdkInitManager.sdkInitialized.get()); val adManager = BannerRectangularAdManager(AdPlacement.videoListBottomBanner, owner, BannerAdCallback(owner)); owner.bannerAdManager = adManager; adManager.loadAd() }
            else -> { owner.refreshList() }
        }
    }
}
