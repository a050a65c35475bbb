/*
 * Sends one of two ad events through EventManager.trackLinkedEvent, chosen by mode: 0 gives
 * ad_request_event and any other value gives all_ads_load_failed. Both events carry the placement
 * key and the internet state as text.
 */
package app.analytics

import ads.AdPlacement2

class AdRequestEvent(
    val placement: AdPlacement2,
    val isInternetAvailable: Boolean,
    val impressionCount: Int,
    val mode: Int
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            0 -> {
                // ad_request_event — 3 params
                EventManager.trackLinkedEvent("ad_request_event", buildMap<String, String> {
                    put("ad_placement", placement.key)
                    put("is_internet_available", isInternetAvailable.toString())
                    put("impression_count", impressionCount.toString())
                })
            }
            else -> {
                // all_ads_load_failed — 3 params
                EventManager.trackLinkedEvent("all_ads_load_failed", buildMap<String, String> {
                    put("ad_placement", placement.key)
                    put("is_internet_available", isInternetAvailable.toString())
                    // In the failure mode the impressionCount field is reported under
                    // waterfall_size, so a value of 4 is sent as "4".
                    put("waterfall_size", impressionCount.toString())
                })
            }
        }
    }
}
