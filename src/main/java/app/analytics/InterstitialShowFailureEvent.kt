/*
 * Records a failed interstitial show: invoke writes a verbose log line, then sends
 * interstitial_show_failure through EventManager.trackLinkedEvent with the same details as text.
 */
package app.analytics

import ads.AdPlacement2
import ads.AdProvider
import pi.logger.LogHelper

class InterstitialShowFailureEvent(
    val placement: AdPlacement2,
    val network: AdProvider,
    val reason: String,
    val attemptIndex: Int,
    val isInternetAvailable: Boolean
) : () -> Unit {
    override fun invoke() {
        val message = "sendInterstitialShowFailureEvent() :: " +
                "placement=$placement, network=$network, " +
                "reason=$reason, attempt=$attemptIndex"
        LogHelper.logVerbose(EventManager.TAG, message)

        EventManager.trackLinkedEvent("interstitial_show_failure", buildMap<String, String> {
            // The event carries placement.key, while the log message above prints the placement
            // object itself.
            put("ad_placement", placement.key)
            put("ad_network_name", network.toString())
            put("reason", reason)
            put("attempt_index", attemptIndex.toString())
            put("is_internet_available", isInternetAvailable.toString())
        })
    }
}
