/*
 * Looks up ad settings from the remote config manager: the ad type for a waterfall, the ad unit id
 * map for a placement, and the ordered waterfall steps for a placement. Each lookup checks its
 * in-memory cache first, and a null or empty entry counts as a miss. On a miss the value is read
 * from the config manager. The result is stored only when the manager reports caching enabled;
 * otherwise every miss reads the config again.
 */
package ads

import app.wrapper.RateUsConfig as ExternalConfigManager

object AdConfigLookup {
    private var adUnitIdsCache: Map<String, List<String>> = emptyMap()
    private val placementCache = mutableMapOf<String, Map<String, String>>()
    private var waterfallTypeCache = emptyMap<String, String>()

    fun getAdTypeForWaterfall(waterfall: String): String{
        // An empty string in the cache is treated like a missing entry, so it is looked up again;
        // a waterfall absent from both the cache and the config yields "".
        return (waterfallTypeCache[waterfall].takeIf {
            ! it.isNullOrEmpty()
        }
        ?:if(ExternalConfigManager.isCacheEnabled) {
            // The whole cache map is replaced by the fresh config map, not merged, so keys that
            // were dropped from the config disappear from the cache too.
            waterfallTypeCache = ExternalConfigManager.getMap("waterfall_to_ad_type")
            waterfallTypeCache[waterfall]
        }else ExternalConfigManager.getMap("waterfall_to_ad_type")[waterfall])

        ?: ""
    }

    fun getAdUnitIdsMap(adPlacement: AdPlacement2): Map<String, String> {
        val key = adPlacement.key
        val cached = placementCache[key]
        if (!cached.isNullOrEmpty()) {
            return cached
        }
        val isCacheEnabled = ExternalConfigManager.isCacheEnabled
        val newMap = when (adPlacement) {
            AdPlacement.homeTopBanner -> ExternalConfigManager.getMap("home_activity_top_banner_ad_unit_ids")
            AdPlacement.homeBottomBanner -> ExternalConfigManager.getMap("home_activity_bottom_banner_ad_unit_ids")
            AdPlacement.homeInterstitial -> ExternalConfigManager.getMap("home_activity_interstitial_ad_unit_ids")
            AdPlacement.homeExitRectangle -> ExternalConfigManager.getMap("home_activity_exit_rectangle_ad_unit_ids")
            AdPlacement.videoListBottomBanner -> ExternalConfigManager.getMap("video_list_activity_bottom_banner_ad_unit_ids")
            AdPlacement.videoPlayerRectangle -> ExternalConfigManager.getMap("video_player_activity_rectangle_ad_unit_ids")
            AdPlacement.appOpenPlacement -> ExternalConfigManager.getMap("app_open_ad_placement_ad_unit_ids")
            else -> emptyMap()
        }
        // Only non-empty maps are cached, so a placement with no ids, or one matching no branch
        // above, is looked up in the config again on every call.
        if (isCacheEnabled && newMap.isNotEmpty()) {
            placementCache[key] = newMap
        }
        return newMap
    }

    /** Each placement's waterfall: the ordered step names, as AdConfig2 builds them. */
    @Suppress("UNCHECKED_CAST")
    private val placementWaterfalls: Map<String, List<String>>
        get() = AdConfig2.placementNetworks as Map<String, List<String>>

    fun getAdUnitIds(adPlacement: AdPlacement2): List<String>? {
        val key = adPlacement.key
        val cached = adUnitIdsCache[key]
        if (!cached.isNullOrEmpty()) {
            return cached
        }
        return if (ExternalConfigManager.isCacheEnabled) {
            // The entire placement-to-waterfall map replaces the cache; a key missing from it
            // still returns null.
            adUnitIdsCache = placementWaterfalls
            adUnitIdsCache[key]
        } else {
            placementWaterfalls[key]
        }
    }
}
