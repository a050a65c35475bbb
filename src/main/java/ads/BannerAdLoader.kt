/*
 * Loads one AppLovin MAX ad view for a single waterfall step of a BannerRectangularAdManager. The
 * network name at waterfallIndex selects the ad unit id from extraParams; without one, the manager
 * moves straight to the next index. Otherwise a MaxAdView is built and sized by placement type. It
 * gets a listener and a revenue listener tied to the same index, and starts loading hidden with
 * auto refresh stopped.
 */
package ads

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.ads.BannerRectangularAdManager

class BannerAdLoader(
    private val manager: BannerRectangularAdManager,
    private val waterfallIndex: Int
) {

    fun load() {
        // A dead activity ends the waterfall here without trying the next index.
        if (!manager.isActivityAlive(manager.activity)) return

        // waterfallIndex must lie inside networkNames, or this lookup throws.
        val adName = manager.networkNames[waterfallIndex]
        val adUnitId = manager.extraParams[adName] ?: run {
            // Example: when the name at index 0 has no unit id, index 1 is tried instead.
            manager.loadAdInternal(waterfallIndex + 1)
            return
        }

        var adView: MaxAdView

        val adPlacement = manager.adPlacement
        val activity = manager.activity

        when (adPlacement.type) {
            AdSize2.BANNER -> adView = MaxAdView(adUnitId, activity.applicationContext)
            // Only RECTANGLE uses the MREC format; BANNER and every other type use the default
            // banner format.
            AdSize2.RECTANGLE -> adView = MaxAdView(adUnitId, MaxAdFormat.MREC, activity.applicationContext)
            else -> adView = MaxAdView(adUnitId, activity.applicationContext)
        }

        // Each view gets a fresh BooleanRef, shared only with its own listener.
        adView.setListener(ApplovinBannerListener(kotlin.jvm.internal.Ref.BooleanRef(), manager, adView, adName, waterfallIndex))
        adView.setRevenueListener(BannerRevenueListener(manager, waterfallIndex, 1))

        val width: Int
        when (adPlacement.type) {
            // 300 by 250 dp is the MREC size, converted to pixels for this screen.
            AdSize2.RECTANGLE -> width = AppLovinSdkUtils.dpToPx(activity, 300)
            // -1 is MATCH_PARENT, so banners span the container width.
            AdSize2.BANNER -> width = -1
            else -> width = -1
        }

        val height: Int
        when (adPlacement.type) {
            AdSize2.RECTANGLE -> height = AppLovinSdkUtils.dpToPx(activity, 250)
            AdSize2.BANNER -> height = activity.getResources().getDimensionPixelSize(R.dimen.applovin_leader_ad_height)
            else -> height = -1
        }

        // Types other than BANNER and RECTANGLE get -1 for both sides and fill the container.
        val adLayoutParams = FrameLayout.LayoutParams(width, height)
        adLayoutParams.gravity = Gravity.CENTER

        adView.setLayoutParams(adLayoutParams)

        // Disable auto refresh
        adView.setExtraParameter("adaptive_banner", "true")
        adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
        adView.stopAutoRefresh()
        adView.setBackgroundColor(android.graphics.Color.TRANSPARENT)
        adView.setVisibility(View.GONE)
        adView.loadAd()
    }
}
