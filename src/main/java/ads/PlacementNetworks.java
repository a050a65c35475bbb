/*
 * Ordered network-key lists, one per placement, which AdConfig2.placementNetworks attaches to
 * placement keys. The lists are read by position: index 0 of homeTopBannerOrder is
 * admob_native_high and index 1 is admob_banner_high. Every banner and rectangle list ends with
 * pi_campaign_ad.
 */
package ads;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class PlacementNetworks {
    public static final List appOpenOrder;
    public static final List exitRectangleOrder;
    public static final List homeBottomBannerOrder;
    public static final List homeTopBannerOrder;
    public static final List interstitialOrder;
    public static final List videoListBannerOrder;
    public static final List videoPlayerRectangleOrder;

    static {
        // homeBottomBannerOrder has nine keys: the top-banner order with applovin_native_high
        // placed first.
        String[] arrstring = new String[]{"applovin_native_high", "admob_native_high", "admob_banner_high", "admob_native_med", "admob_banner_med", "applovin_banner_low", "admob_native_low", "admob_banner_low", "pi_campaign_ad"};
        homeBottomBannerOrder = CollectionsKt.listOf(arrstring);
        // A fresh array is built for each list, and the top, exit, video-list and video-player
        // lists hold the same eight keys in separate arrays, so one placement's order can be
        // changed on its own.
        arrstring = new String[]{"admob_native_high", "admob_banner_high", "admob_native_med", "admob_banner_med", "applovin_banner_low", "admob_native_low", "admob_banner_low", "pi_campaign_ad"};
        homeTopBannerOrder = CollectionsKt.listOf(arrstring);
        // Only the AdMob interstitial tiers appear, ordered high, med, low, even though
        // interstitialIds also holds AppLovin keys.
        arrstring = new String[]{"admob_interstitial_high", "admob_interstitial_med", "admob_interstitial_low"};
        interstitialOrder = CollectionsKt.listOf(arrstring);
        arrstring = new String[]{"admob_native_high", "admob_banner_high", "admob_native_med", "admob_banner_med", "applovin_banner_low", "admob_native_low", "admob_banner_low", "pi_campaign_ad"};
        exitRectangleOrder = CollectionsKt.listOf(arrstring);
        arrstring = new String[]{"admob_native_high", "admob_banner_high", "admob_native_med", "admob_banner_med", "applovin_banner_low", "admob_native_low", "admob_banner_low", "pi_campaign_ad"};
        videoListBannerOrder = CollectionsKt.listOf(arrstring);
        arrstring = new String[]{"admob_native_high", "admob_banner_high", "admob_native_med", "admob_banner_med", "applovin_banner_low", "admob_native_low", "admob_banner_low", "pi_campaign_ad"};
        videoPlayerRectangleOrder = CollectionsKt.listOf(arrstring);
        arrstring = new String[]{"admob_app_open_high", "admob_app_open_med", "admob_app_open_low"};
        appOpenOrder = CollectionsKt.listOf(arrstring);
    }
}
