package app.analytics

import ads.AdPlacement2
import android.os.Bundle
import android.support.v4.media.session.PrefsHolder
import com.applovin.mediation.MaxAd
import com.applovin.sdk.AppLovinSdk
import com.lantarix.pivideoplayer.helpers.AppExecutors
import java.io.Serializable

/**
 * Mode 0 reports an AppLovin ad impression; other modes do nothing. Arguments are cast to the
 * types mode 0 needs.
 */
class AdImpressionRevenue(
    private val placementOrFrom: Any,
    private val adOrHolder: Any,
    private val adTypeOrTo: Serializable,
    private val waterfallOrSpec: Any,
    private val mode: Int
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            0 -> {
                val maxAd = adOrHolder as MaxAd
                val params = Bundle().apply {
                    putString("ad_placement", (placementOrFrom as AdPlacement2).key)
                    putDouble("value", maxAd.revenue)
                    putString("currency", "USD")
                    putString("ad_platform", "Applovin")
                    putString("ad_source", maxAd.networkName)
                    putString("ad_format", maxAd.format.label)
                    putString("ad_unit_name", maxAd.adUnitId)
                    putString("ad_type", adTypeOrTo as String)
                    putString("waterfall_name", waterfallOrSpec as String)
                    val countryCode = AppLovinSdk.getInstance(AppExecutors.getAppContext()).configuration.countryCode
                    putString("country_code", countryCode)
                    putString("revenue_precision", maxAd.revenuePrecision)
                    putString("network_placement_id", maxAd.networkPlacement)
                }
                // Every Bundle entry goes to EventManager, whatever the privacy setting.
                EventManager.logEvent("ad_impression", params.keySet().associateWith { params.get(it) })

                // Firebase gets the event only while privacy_pref is on; a missing pref counts as
                // on.
                if (PrefsHolder.tinyDB.preferences.getBoolean("privacy_pref", true)) {
                    AnalyticsHelper.mFirebaseAnalytics.logEvent("ad_impression", params)
                }

                // Removed only after both sends, so these two keys still reach both logs.
                params.remove("currency")
                params.remove("ad_format")
                // Built but not sent; only the revenue total is recorded below
                buildMap<String, String> {
                    for (key in params.keySet()) {
                        put(key!!, params.get(key).toString())
                    }
                    put("value", String.format("%.5f", maxAd.revenue))
                }
                EventManager.addAdRevenue(maxAd.revenue)
            }
            // The other mode of the merged class (a Compose animation update) has no caller in
            // the app and is left out.
            else -> {}
        }
    }
}
