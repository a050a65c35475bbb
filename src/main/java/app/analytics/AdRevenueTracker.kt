package app.analytics

import ads.AdPlacement2
import com.applovin.sdk.AppLovinSdk
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdapterResponseInfo
import com.google.android.gms.internal.measurement.P_2
import com.lantarix.pivideoplayer.helpers.AppExecutors
import state.PurchaseState
import state.PurchaseStatus
import java.io.Serializable

/**
 * Two unrelated jobs share this class and are picked by mode. Each argument is cast to the type
 * its mode needs, so a mismatch throws ClassCastException.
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
                val revenue = (adValue as AdValue).b / 1_000_000.0
                val info = responseInfo as AdapterResponseInfo?
                // Built but not sent; only the revenue total is recorded below
                buildMap<String, String> {
                    put("ad_placement", (placement as AdPlacement2).key)
                    put("value", revenue.toString())
                    put("ad_platform", "Admob")
                    put("ad_source", info?.a?.e.toString())
                    put("ad_unit_name", adUnitId)
                    put("ad_type", adType as String)
                    put("waterfall_name", waterfallName as String)
                    // !! throws if the AppLovin configuration has no country code.
                    val countryCode = AppLovinSdk.getInstance(AppExecutors.getAppContext()).configuration.countryCode!!
                    put("country_code", countryCode)
                    val precisionType = adValue.a
                    val precisionStr = when (precisionType) {
                        0 -> "UNKNOWN"
                        1 -> "ESTIMATED"
                        2 -> "PUBLISHER_PROVIDED"
                        3 -> "PRECISE"
                        else -> "NA"
                    }
                    put("revenue_precision", precisionStr)
                    put("network_placement_id", info?.a?.f.toString())
                    // Replaces the earlier value with a five-decimal string, e.g. 0.0012345678
                    // becomes 0.00123.
                    put("value", String.format("%.5f", revenue))
                }
                EventManager.addAdRevenue(revenue)
            }
            else -> {
                // Re-registers the connection when the status or the product id changed
                val pl = adValue as PurchaseState
                // Reference comparison: an equal but distinct status object still counts as a
                // change.
                var changed = pl.status !== responseInfo as PurchaseStatus
                if (changed) pl.status = responseInfo
                if (pl.productId != adUnitId) {
                    pl.productId = adUnitId
                    changed = true
                }
                // details, extra and args are always overwritten, whether or not anything changed.
                pl.details = placement as P_2
                pl.extra = adType
                pl.args = waterfallName as Array<Any>
                val conn = pl.connection
                // Only a live connection is dropped and reset. With no connection, only the fields
                // are updated.
                if (conn != null && changed) {
                    conn.disconnect()
                    pl.connection = null
                    pl.reset()
                }
            }
        }
    }
}
