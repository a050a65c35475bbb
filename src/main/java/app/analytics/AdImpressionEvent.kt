/*
 * Reports an ad impression as ad_impression_event: the constructor captures the ad details, and
 * each call to invoke sends them once through EventManager.trackEvent.
 */
package app.analytics

import ads.AdPlacement2

class AdImpressionEvent(
    val placement: AdPlacement2,
    val adType: String,
    val networkName: String,
    val waterfall: String,
    val mediatedNetwork: String,
    val adUnitId: String,
    val isFirstActivityImpression: Boolean,
    val timeFromLoadStart: Long
) : () -> Unit {
    override fun invoke() {
        val props = buildMap<String, Any> {
            put("ad_placement", placement.key)
            put("ad_type", adType)
            put("ad_network_name", networkName)
            put("waterfall_name", waterfall)
            put("mediated_network_name", mediatedNetwork)
            put("ad_unit_id", adUnitId)
            // The flag is stored as the text "true" or "false" rather than as a Boolean value.
            put("is_first_activity_ad_impression", isFirstActivityImpression.toString())
            // As with the click event, the raw Long goes through durationBucket first.
            put("time_from_ad_load_start_to_impression", durationBucket(timeFromLoadStart))
        }
        EventManager.trackEvent("ad_impression_event", props)
    }
}
