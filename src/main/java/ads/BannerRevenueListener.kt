package ads

import app.analytics.EventManager
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.lantarix.pivideoplayer.ads.AbstractAdManager

/**
 * Reports MAX ad revenue for the waterfall entry at [index] of a banner or MREC
 * ad manager; both kinds report the same way.
 */
class BannerRevenueListener(
    private val manager: AbstractAdManager,
    private val index: Int,
    private val kind: Int
) : MaxAdRevenueListener {

    /**
     * Both kinds report the same event. index must be a valid position in manager.networkNames.
     */
    override fun onAdRevenuePaid(ad: MaxAd) = if (kind == 0) {
        val adTypeString = AdConfigLookup.getAdTypeForWaterfall(manager.networkNames[index]).toString()
        EventManager.trackMaxAdEvent(manager.adPlacement, adTypeString, manager.networkNames[index], ad)
    } else {
        EventManager.trackMaxAdEvent(manager.adPlacement, AdConfigLookup.getAdTypeForWaterfall(manager.networkNames[index]).toString(), manager.networkNames[index], ad)
    }
}
