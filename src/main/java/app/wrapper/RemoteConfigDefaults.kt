package app.wrapper

import ads.AdConfig2
import org.json.JSONObject

/**
 * In-code Remote Config defaults: what the app uses until a fetch brings other values, and when it
 * never does.
 */
object RemoteConfigDefaults {

    val defaults: Map<String, Any> = mapOf(
        // ads
        "should_show_ad" to true,
        "ad_starting_app_open_count" to 2L,
        "show_app_open_ad" to true,
        "app_open_ad_starting_app_open_count" to 3L,
        "app_open_ad_background_wait_time_in_sec" to 30L,
        "show_home_activity_banner_ad" to true,
        "show_home_activity_interstitial_ad" to true,
        "show_home_activity_exit_ad" to true,
        "exit_ad_show_time_in_sec" to 300L,
        "interstitial_ad_show_time_in_sec" to 300L,
        "banner_shaped_ads_refresh_time_in_ms" to 60_000L,
        "should_refresh_applovin_banner_ads" to true,
        "banner_native_ad_layout_style" to "new",
        "banner_ads_cta_color" to "",
        "pi_campaign_banner_json" to "",
        "pi_campaign_rectangle_json" to "",
        // the in-code ad tables (AdConfig2, one unit-id map per placement in AdPlacement's order) as the JSON AdConfigLookup reads
        "waterfall_to_ad_type" to json(AdConfig2.adTypeByPlacement),
        "home_activity_top_banner_ad_unit_ids" to json(AdConfig2.bannerIdsPrimary),
        "home_activity_bottom_banner_ad_unit_ids" to json(AdConfig2.bannerIdsSecondary),
        "home_activity_interstitial_ad_unit_ids" to json(AdConfig2.interstitialIds),
        "home_activity_exit_rectangle_ad_unit_ids" to json(AdConfig2.bannerIdsTertiary),
        "video_list_activity_bottom_banner_ad_unit_ids" to json(AdConfig2.bannerIdsQuaternary),
        "video_player_activity_rectangle_ad_unit_ids" to json(AdConfig2.nativeIds),
        "app_open_ad_placement_ad_unit_ids" to json(AdConfig2.appOpenIds),
        // store, update and rate-us
        "show_ad_free_option" to true,
        "update_nudge_enabled" to true,
        "rate_us_trigger_time_sec" to 900L,
        // playback queue and library
        "should_trim_video_queue" to false,
        "video_queue_max_size" to 100L,
        "media_availability_checks_disabled" to false,
        // analytics and config itself
        "slot_params_disabled" to false,
        "app_launch_event_disabled" to false,
        "rc_fetch_interval_sec" to 86_400L,
    )

    private fun json(table: Any): String = JSONObject(table as Map<*, *>).toString()
}
