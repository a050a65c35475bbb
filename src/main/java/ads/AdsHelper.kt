/*
 * Decides whether ads may be shown at all and gives inflated banner views a fixed height.
 * canShowAds2 also logs the ads-started session event on the app open where ads first become
 * allowed.
 */
package ads

import android.support.v4.media.session.tinyDB
import android.util.TypedValue
import android.view.View
import app.analytics.AnalyticsScreenEvent
import app.analytics.EventManager
import app.wrapper.RateUsConfig as ExternalConfigManager
import app.media4.VideoUtils
import com.lantarix.pivideoplayer.helpers.AppExecutors
import pi.logger.LogHelper

object AdsHelper {

    val TAG = LogHelper.toLogTag("AdsHelper")

    fun canShowAds2(): Boolean {
        val context = AppExecutors.getAppContext()
        val billingManager = VideoUtils.getBillingManager(context)
        // The purchase check comes first and returns before any preference or config value is
        // read.
        if (billingManager.isProductSupported("remove_ads_forever")) {
            LogHelper.logInfo(TAG, "canShowAds(): User is ad-free (purchased remove_ads). Not showing ads.")
            return false
        }
        val currentVersionCode = tinyDB.preferences.getInt("installed_version_code", 0)
        val openAppCount = tinyDB.preferences.getInt("app_open_count", 0)
        val adStartingAppVersionCode = 10800
        val adStartingAppOpenCount = ExternalConfigManager.getInt("ad_starting_app_open_count")

        // All three conditions must hold. A missing preference reads as 0, so a device with no
        // stored version code never passes the 10800 check. With version 10800, 3 opens, a
        // threshold of 3 and the flag on, the result is true.
        val result = (currentVersionCode >= adStartingAppVersionCode) &&
                (openAppCount >= adStartingAppOpenCount) &&
                ExternalConfigManager.getBoolean("should_show_ad")

        // Log the ads-started event when the app-open count reaches the starting threshold.
        if (result && openAppCount == adStartingAppOpenCount) {
            // Skipped when the session flag is already set, so this event is not logged twice
            // under that flag.
            if (!EventManager.sessionFlag) {
                EventManager.logSessionStartedEvent(AnalyticsScreenEvent.adsStarted)
            }
        }

        return result
    }

    fun setBannerHeight(inflatedAdView: View) {
        val pixel = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            55f,
            inflatedAdView.context.resources.displayMetrics
        )
        // The same params object is assigned back through the setter, so the view lays itself out
        // again at 55 dp converted to pixels.
        inflatedAdView.layoutParams = inflatedAdView.layoutParams.also {
            it.height = pixel.toInt()
        }
        inflatedAdView.visibility = View.VISIBLE
    }
}
