/*
 * Turns an ad click or impression into one analytics event when invoked, using the manager's
 * timing fields and counters. The waterfall name is found at the given index in the manager's
 * network names. It is then resolved to an ad type through AdConfigLookup, and its entry in
 * extraParams is sent as the ad unit id. Impressions update the fields that later clicks and
 * impressions read, so the order of events changes the numbers reported.
 */
package ads

import app.analytics.EventManager
import com.lantarix.pivideoplayer.ads.AbstractAdManager

/**
 * Deferred ad analytics event. Mode 0 reports a click; any other mode reports an impression and
 * advances the manager's counters.
 */
class AdEventLambda(
    private val manager: AbstractAdManager,
    private val index: Int,
    private val placement: String,
    private val source: String,
    private val mode: Int
) : Function0<Unit> {
    override fun invoke() {
        when (mode) {
            0 -> {
                // Time since the last impression, because the impression branch below sets
                // lastEventTime; e.g. impression at 1000 ms and click at 4500 ms gives 3500.
                val duration = System.currentTimeMillis() - manager.lastEventTime
                val waterfallName = manager.networkNames[index]
                val registryType = AdConfigLookup.getAdTypeForWaterfall(waterfallName)
                // No event is sent when extraParams has no entry for this waterfall name.
                manager.extraParams[waterfallName]?.let { params ->
                    EventManager.trackAdClicked(
                        adPlacement = manager.adPlacement,
                        adType = registryType,
                        adNetworkName = placement,
                        waterfallName = waterfallName,
                        mediatedNetworkName = source,
                        adUnitID = params,
                        timeFromImpressionMS = duration
                    )
                }
            }
            else -> {
                val currentTime = System.currentTimeMillis()
                // The timestamp and counter change before the event is built, so a later click
                // measures from this impression.
                manager.lastEventTime = currentTime
                val count = manager.retryCount
                manager.retryCount = count + 1
                // Load-to-impression time: if loading started at 2000 ms and the impression fires
                // at 2600, 600 is reported.
                val retryPeriod = currentTime - manager.lastLoadStartTime
                val waterfallName = manager.networkNames[index]
                val registryType = AdConfigLookup.getAdTypeForWaterfall(waterfallName)
                manager.extraParams[waterfallName]?.let { params ->
                    EventManager.trackAdImpression(
                        adPlacement = manager.adPlacement,
                        adType = registryType,
                        adNetworkName = placement,
                        waterfallName = waterfallName,
                        mediatedNetworkName = source,
                        adUnitID = params,
                        isFirstShowAfterLoad = manager.retryCount == 1,
                        adLoadToImpressionTimeMS = retryPeriod
                    )
                }
            }
        }
    }
}
