/*
 * Coroutine body that loads an AdMob banner for one waterfall entry of a
 * BannerRectangularAdManager. It does nothing if the activity is no longer alive. It passes index
 * + 1 to loadAdInternal when the entry has no ad unit id. Otherwise it builds a full-width AdView
 * sized by placement type, wires the load and paid-event listeners, and starts the request.
 */
package ads

import android.app.Activity
import android.util.DisplayMetrics
import android.view.Display
import android.view.ViewGroup
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.ads.AbstractAdManager
import com.lantarix.pivideoplayer.ads.BannerRectangularAdManager
import kotlinx.coroutines.CoroutineScope

class BannerAdViewLoader(val mgr: BannerRectangularAdManager, val index: Int) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (mgr.isActivityAlive(mgr.activity)) {
            // The waterfall name at index is the key for its ad unit id in extraParams.
            val adUnitId = mgr.extraParams.get(mgr.networkNames.get(index))
            if (adUnitId == null) {
                mgr.loadAdInternal(index + 1)
                return
            }
            val activity: Activity = mgr.activity
            val adView: AdView = AdView(activity)
            adView.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            adView.setBackgroundResource(R.color.transparent)
            adView.setAdUnitId(adUnitId)

            val adSize: AdSize
            // Placement type ordinal 1 uses the medium rectangle; every other type gets a screen-wide adaptive banner.
            if (mgr.adPlacement.type.ordinal == 1) {
                adSize = AdSize.MEDIUM_RECTANGLE
            } else {
                val defaultDisplay: Display = activity.getWindowManager().getDefaultDisplay()
                val displayMetrics = DisplayMetrics()
                defaultDisplay.getMetrics(displayMetrics)
                val density = displayMetrics.density
                // The width is converted to dp and truncated. For example, 1080 px at density 2.75
                // gives 392.7, so 392 dp.
                adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (displayMetrics.widthPixels.toFloat() / density).toInt())
            }
            adView.setAdSize(adSize)
            // Load results for this view and waterfall position go to AdmobBannerListener.
            adView.setAdListener(AdmobBannerListener(mgr, adView, index))
            adView.setOnPaidEventListener(AdPaidEventListener(mgr, index, adUnitId, adView, 1))
            adView.loadAd(AbstractAdManager.buildAdRequest())
        }
    }
}
