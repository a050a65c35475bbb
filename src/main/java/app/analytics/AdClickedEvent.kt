/*
 * Reports an ad click as ad_clicked_event when invoked: the constructor holds the ad details, and
 * invoke packs them into a property map for EventManager.trackEvent.
 */
package app.analytics

import ads.AdPlacement2

class AdClickedEvent(
    val placement: AdPlacement2,
    val adType: String,
    val networkName: String,
    val waterfall: String,
    val mediatedNetwork: String,
    val adUnitId: String,
    val timeToClick: Long
) : () -> Unit {
    /**
     * Each call builds a new map and sends one event, so invoking the same object twice tracks the
     * click twice.
     */
    override fun invoke() {
        val props = buildMap<String, Any> {
            put("ad_placement", placement.key)
            put("ad_type", adType)
            put("ad_network_name", networkName)
            put("waterfall_name", waterfall)
            put("mediated_network_name", mediatedNetwork)
            put("ad_unit_id", adUnitId)
            // The value sent is the durationBucket of timeToClick, not the raw
            // Long.
            put("time_from_ad_impression_to_click", durationBucket(timeToClick))
        }
        EventManager.trackEvent("ad_clicked_event", props)
    }
}
