/*
 * Links the Home banner container to its manager. manager is read from the helper on each access,
 * so it follows the helper's current banner manager and is null when the helper holds none.
 */
package callbacks

import ads.AdPlacement2
import ads.BannerContainerCallback
import android.widget.FrameLayout
import com.lantarix.pivideoplayer.ads.BannerRectangularAdManager
import com.lantarix.pivideoplayer.ads.HomeActivityAdsHelper

/** Load listener of the Home banner ([placement]) shown in [container]. */
class HomeBannerCallback(
    private val helper: HomeActivityAdsHelper,
    val placement: AdPlacement2,
    container: FrameLayout
) : BannerContainerCallback(container) {
    override val manager: BannerRectangularAdManager?
        get() = helper.homeBannerAdManager
}
