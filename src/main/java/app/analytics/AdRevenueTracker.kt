package app.analytics

import ads.AdPlacement2
import com.applovin.sdk.AppLovinSdk
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdapterResponseInfo
import com.lantarix.pivideoplayer.helpers.AppExecutors
import java.io.Serializable

/**
 * Mode 0 records the revenue of an AdMob paid event; other modes do nothing. Each argument is cast
 * to the type mode 0 needs, so a mismatch throws ClassCastException.
 */
class AdRevenueTracker(
    private val adValue: Any,
    private val placement: Any,
    private val responseInfo: Any?,
    private val adUnitId: String,
    private val adType: Any,
    private val waterfallName: Serializable,
    private val mode: Int
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            0 -> {
                // Divides by one million, so 2_500_000 becomes 2.5.
                val revenue = (adValue as AdValue).valueMicros / 1_000_000.0
                val info = responseInfo as AdapterResponseInfo?
                // Built but not sent; only the revenue total is recorded below
                buildMap<String, String> {
                    put("ad_placement", (placement as AdPlacement2).key)
                    put("value", revenue.toString())
                    put("ad_platform", "Admob")
                    put("ad_source", info?.adSourceName.toString())
                    put("ad_unit_name", adUnitId)
                    put("ad_type", adType as String)
                    put("waterfall_name", waterfallName as String)
                    // !! throws if the AppLovin configuration has no country code.
                    val countryCode = AppLovinSdk.getInstance(AppExecutors.getAppContext()).configuration.countryCode!!
                    put("country_code", countryCode)
                    val precisionType = adValue.precisionType
                    val precisionStr = when (precisionType) {
                        0 -> "UNKNOWN"
                        1 -> "ESTIMATED"
                        2 -> "PUBLISHER_PROVIDED"
                        3 -> "PRECISE"
                        else -> "NA"
                    }
                    put("revenue_precision", precisionStr)
                    put("network_placement_id", info?.adSourceInstanceId.toString())
                    // Replaces the earlier value with a five-decimal string, e.g. 0.0012345678
                    // becomes 0.00123.
                    put("value", String.format("%.5f", revenue))
                }
                EventManager.addAdRevenue(revenue)
            }
            // The other mode of the merged class (a billing-client connection update) has no
            // caller in the app and is left out.
            else -> {}
        }
    }
}
