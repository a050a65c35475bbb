package app.banner

import ads.BannerContainerCallback
import app.listeners.BaseVideoListActivity
import com.lantarix.pivideoplayer.ads.BannerRectangularAdManager

/** Load listener of a video list's bottom banner, shown in the screen's banner container. */
class BannerAdCallback(private val activity: BaseVideoListActivity) :
    BannerContainerCallback(activity.binding.bannerAdContainer) {
    override val manager: BannerRectangularAdManager?
        get() = activity.bannerAdManager
}
