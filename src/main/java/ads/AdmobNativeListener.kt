package ads

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.lantarix.pivideoplayer.ads.BannerRectangularAdManager
import pi.logger.LogHelper

/**
 * AdMob ad listener of a native-ad load at waterfall step [index]: a failed load moves on to the
 * next step.
 */
class AdmobNativeListener(
    private val manager: BannerRectangularAdManager,
    private val index: Int
) : AdListener() {

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        LogHelper.logInfo(
            BannerRectangularAdManager.TAG,
            "onAdFailedToLoad() :: admob native ad load failed for " + manager.adPlacement + " with message " + loadAdError.message
        )
        manager.loadAdInternal(index + 1)
    }
}
