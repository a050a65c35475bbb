/*
 * Static lookup tables for the ad waterfall, built once when the class is first initialized.
 * adTypeByPlacement groups each tiered network key, such as admob_banner_high, under its network
 * and format. placementNetworks gives each AdPlacement2 key its ordered list of network keys from
 * PlacementNetworks. The seven remaining maps turn a network key into the ad unit string that
 * network loads. The static block reads AdPlacement and PlacementNetworks, so those classes are
 * initialized first, and neither may read AdConfig2 during its own initialization or it would see
 * these fields still null.
 */
package ads;

import java.util.Arrays;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public abstract class AdConfig2 {
    /**
     * Holds 22 tiered network keys, each mapped to its group without the tier: admob_banner_high,
     * admob_banner_med and admob_banner_low all map to admob_banner, and pi_campaign_ad maps to
     * pi_campaign. A key not listed gets null on lookup. Every field here is typed Object, so
     * callers must cast to Map before calling get.
     */
    public static final Object adTypeByPlacement;
    /**
     * Holds only the three admob_app_open tiers, the same keys as appOpenOrder.
     */
    public static final Object appOpenIds;
    /**
     * Nine keys: the six AdMob banner and native tiers plus the three applovin_banner tiers. It
     * has no applovin_native key, so a lookup of one returns null.
     */
    public static final Object bannerIdsPrimary;
    /**
     * Ten keys, the same key set as bannerIdsTertiary and nativeIds, each with its own AdMob and
     * AppLovin unit strings.
     */
    public static final Object bannerIdsQuaternary;
    /**
     * Eleven keys: the nine of bannerIdsPrimary, with the same three applovin_banner unit strings,
     * plus applovin_native_high and applovin_native_med.
     */
    public static final Object bannerIdsSecondary;
    /**
     * Ten keys: the six AdMob banner and native tiers, the three applovin_banner tiers, and
     * applovin_native_high only.
     */
    public static final Object bannerIdsTertiary;
    /**
     * Six keys covering the AdMob and AppLovin interstitial tiers, although interstitialOrder
     * lists only the three AdMob ones.
     */
    public static final Object interstitialIds;
    /**
     * Holds banner keys as well as native ones: the same ten keys as bannerIdsTertiary, with
     * different unit strings.
     */
    public static final Object nativeIds;
    /**
     * Maps each placement key to its ordered network-key list, with seven entries, one per
     * AdPlacement field.
     */
    public static final Object placementNetworks;

    static {
        // Pairs are grouped by network and format and listed high, med, low within each group.
        // mapOf keeps this insertion order when the map is iterated, and if a key were repeated,
        // the last pair would win.
        Pair[] objects = new Pair[]{new Pair("admob_banner_high", "admob_banner"), new Pair("admob_banner_med", "admob_banner"), new Pair("admob_banner_low", "admob_banner"), new Pair("admob_native_high", "admob_native"), new Pair("admob_native_med", "admob_native"), new Pair("admob_native_low", "admob_native"), new Pair("admob_interstitial_high", "admob_interstitial"), new Pair("admob_interstitial_med", "admob_interstitial"), new Pair("admob_interstitial_low", "admob_interstitial"), new Pair("admob_app_open_high", "admob_app_open"), new Pair("admob_app_open_med", "admob_app_open"), new Pair("admob_app_open_low", "admob_app_open"), new Pair("applovin_banner_high", "applovin_banner"), new Pair("applovin_banner_med", "applovin_banner"), new Pair("applovin_banner_low", "applovin_banner"), new Pair("applovin_native_high", "applovin_native"), new Pair("applovin_native_med", "applovin_native"), new Pair("applovin_native_low", "applovin_native"), new Pair("applovin_interstitial_high", "applovin_interstitial"), new Pair("applovin_interstitial_med", "applovin_interstitial"), new Pair("applovin_interstitial_low", "applovin_interstitial"), new Pair("pi_campaign_ad", "pi_campaign")};
        adTypeByPlacement = MapsKt.mapOf(Arrays.copyOf(objects, objects.length));

        // Keys come from each placement's key field, so changing a placement's key changes the
        // lookup key here too. homeInterstitial is paired with interstitialOrder, appOpenPlacement
        // with appOpenOrder, and the rest with their banner or rectangle orders.
        Pair[] arrparams = new Pair[7];
        // Reading AdPlacement.homeTopBanner here is what runs AdPlacement's static initializer if
        // it has not run yet.
        Pair event = new Pair(AdPlacement.homeTopBanner.key, PlacementNetworks.homeTopBannerOrder);
        arrparams[0] = event;
        event = new Pair(AdPlacement.homeBottomBanner.key, PlacementNetworks.homeBottomBannerOrder);
        arrparams[1] = event;
        event = new Pair(AdPlacement.homeInterstitial.key, PlacementNetworks.interstitialOrder);
        arrparams[2] = event;
        event = new Pair(AdPlacement.homeExitRectangle.key, PlacementNetworks.exitRectangleOrder);
        arrparams[3] = event;
        event = new Pair(AdPlacement.videoListBottomBanner.key, PlacementNetworks.videoListBannerOrder);
        arrparams[4] = event;
        event = new Pair(AdPlacement.videoPlayerRectangle.key, PlacementNetworks.videoPlayerRectangleOrder);
        arrparams[5] = event;
        event = new Pair(AdPlacement.appOpenPlacement.key, PlacementNetworks.appOpenOrder);
        arrparams[6] = event;
        // If two placements shared a key, mapOf would keep only the later pair, and both lookups
        // would return that pair's order list.
        placementNetworks = MapsKt.mapOf(Arrays.copyOf(arrparams, arrparams.length));

        // The array length must equal the number of slots filled below, because a slot left
        // unfilled stays null and reaches mapOf as a null pair.
        Pair[] arrparams1 = new Pair[9];
        Pair event1 = new Pair("admob_banner_high", "ca-app-pub-0000000000000000/0000000001");
        arrparams1[0] = event1;
        event1 = new Pair("admob_banner_med", "ca-app-pub-0000000000000000/0000000002");
        arrparams1[1] = event1;
        event1 = new Pair("admob_banner_low", "ca-app-pub-0000000000000000/0000000003");
        arrparams1[2] = event1;
        event1 = new Pair("admob_native_high", "ca-app-pub-0000000000000000/0000000004");
        arrparams1[3] = event1;
        event1 = new Pair("admob_native_med", "ca-app-pub-0000000000000000/0000000005");
        arrparams1[4] = event1;
        event1 = new Pair("admob_native_low", "ca-app-pub-0000000000000000/0000000006");
        arrparams1[5] = event1;
        event1 = new Pair("applovin_banner_high", "APPLOVIN_AD_UNIT_01");
        arrparams1[6] = event1;
        event1 = new Pair("applovin_banner_med", "APPLOVIN_AD_UNIT_02");
        arrparams1[7] = event1;
        event1 = new Pair("applovin_banner_low", "APPLOVIN_AD_UNIT_03");
        arrparams1[8] = event1;
        bannerIdsPrimary = MapsKt.mapOf(Arrays.copyOf(arrparams1, arrparams1.length));

        // Eleven slots, two more than the primary map, to hold applovin_native_high and
        // applovin_native_med at indices 9 and 10.
        Pair[] arrparams2 = new Pair[11];
        Pair event2 = new Pair("admob_banner_high", "ca-app-pub-0000000000000000/0000000007");
        arrparams2[0] = event2;
        event2 = new Pair("admob_banner_med", "ca-app-pub-0000000000000000/0000000008");
        arrparams2[1] = event2;
        event2 = new Pair("admob_banner_low", "ca-app-pub-0000000000000000/0000000009");
        arrparams2[2] = event2;
        event2 = new Pair("admob_native_high", "ca-app-pub-0000000000000000/0000000010");
        arrparams2[3] = event2;
        event2 = new Pair("admob_native_med", "ca-app-pub-0000000000000000/0000000011");
        arrparams2[4] = event2;
        event2 = new Pair("admob_native_low", "ca-app-pub-0000000000000000/0000000012");
        arrparams2[5] = event2;
        event2 = new Pair("applovin_banner_high", "APPLOVIN_AD_UNIT_01");
        arrparams2[6] = event2;
        event2 = new Pair("applovin_banner_med", "APPLOVIN_AD_UNIT_02");
        arrparams2[7] = event2;
        event2 = new Pair("applovin_banner_low", "APPLOVIN_AD_UNIT_03");
        arrparams2[8] = event2;
        event2 = new Pair("applovin_native_high", "APPLOVIN_AD_UNIT_04");
        arrparams2[9] = event2;
        event2 = new Pair("applovin_native_med", "APPLOVIN_AD_UNIT_05");
        arrparams2[10] = event2;
        bannerIdsSecondary = MapsKt.mapOf(Arrays.copyOf(arrparams2, arrparams2.length));

        // Six slots: indices 0 to 2 are the AdMob interstitial tiers and 3 to 5 the AppLovin ones,
        // each ordered high, med, low.
        Pair[] arrparams3 = new Pair[6];
        Pair event3 = new Pair("admob_interstitial_high", "ca-app-pub-0000000000000000/0000000013");
        arrparams3[0] = event3;
        event3 = new Pair("admob_interstitial_med", "ca-app-pub-0000000000000000/0000000014");
        arrparams3[1] = event3;
        event3 = new Pair("admob_interstitial_low", "ca-app-pub-0000000000000000/0000000015");
        arrparams3[2] = event3;
        event3 = new Pair("applovin_interstitial_high", "APPLOVIN_AD_UNIT_06");
        arrparams3[3] = event3;
        event3 = new Pair("applovin_interstitial_med", "APPLOVIN_AD_UNIT_07");
        arrparams3[4] = event3;
        event3 = new Pair("applovin_interstitial_low", "APPLOVIN_AD_UNIT_08");
        arrparams3[5] = event3;
        interstitialIds = MapsKt.mapOf(Arrays.copyOf(arrparams3, arrparams3.length));

        // Same layout as the quaternary and native arrays below: indices 0 to 5 are AdMob banner
        // and native tiers, 6 to 8 applovin_banner tiers, and 9 applovin_native_high.
        Pair[] arrparams4 = new Pair[10];
        Pair event4 = new Pair("admob_banner_high", "ca-app-pub-0000000000000000/0000000016");
        arrparams4[0] = event4;
        event4 = new Pair("admob_banner_med", "ca-app-pub-0000000000000000/0000000017");
        arrparams4[1] = event4;
        event4 = new Pair("admob_banner_low", "ca-app-pub-0000000000000000/0000000018");
        arrparams4[2] = event4;
        event4 = new Pair("admob_native_high", "ca-app-pub-0000000000000000/0000000019");
        arrparams4[3] = event4;
        event4 = new Pair("admob_native_med", "ca-app-pub-0000000000000000/0000000020");
        arrparams4[4] = event4;
        event4 = new Pair("admob_native_low", "ca-app-pub-0000000000000000/0000000021");
        arrparams4[5] = event4;
        event4 = new Pair("applovin_banner_high", "APPLOVIN_AD_UNIT_09");
        arrparams4[6] = event4;
        event4 = new Pair("applovin_banner_med", "APPLOVIN_AD_UNIT_10");
        arrparams4[7] = event4;
        event4 = new Pair("applovin_banner_low", "APPLOVIN_AD_UNIT_11");
        arrparams4[8] = event4;
        event4 = new Pair("applovin_native_high", "APPLOVIN_AD_UNIT_12");
        arrparams4[9] = event4;
        bannerIdsTertiary = MapsKt.mapOf(Arrays.copyOf(arrparams4, arrparams4.length));

        Pair[] arrparams5 = new Pair[10];
        Pair event5 = new Pair("admob_banner_high", "ca-app-pub-0000000000000000/0000000022");
        arrparams5[0] = event5;
        event5 = new Pair("admob_banner_med", "ca-app-pub-0000000000000000/0000000023");
        arrparams5[1] = event5;
        event5 = new Pair("admob_banner_low", "ca-app-pub-0000000000000000/0000000024");
        arrparams5[2] = event5;
        event5 = new Pair("admob_native_high", "ca-app-pub-0000000000000000/0000000025");
        arrparams5[3] = event5;
        event5 = new Pair("admob_native_med", "ca-app-pub-0000000000000000/0000000026");
        arrparams5[4] = event5;
        event5 = new Pair("admob_native_low", "ca-app-pub-0000000000000000/0000000027");
        arrparams5[5] = event5;
        event5 = new Pair("applovin_banner_high", "APPLOVIN_AD_UNIT_13");
        arrparams5[6] = event5;
        event5 = new Pair("applovin_banner_med", "APPLOVIN_AD_UNIT_14");
        arrparams5[7] = event5;
        event5 = new Pair("applovin_banner_low", "APPLOVIN_AD_UNIT_15");
        arrparams5[8] = event5;
        event5 = new Pair("applovin_native_high", "APPLOVIN_AD_UNIT_16");
        arrparams5[9] = event5;
        bannerIdsQuaternary = MapsKt.mapOf(Arrays.copyOf(arrparams5, arrparams5.length));

        // Although this map is named for native ads, it is filled with the same banner and native
        // keys as the two banner maps above.
        Pair[] arrparams6 = new Pair[10];
        Pair event6 = new Pair("admob_banner_high", "ca-app-pub-0000000000000000/0000000028");
        arrparams6[0] = event6;
        event6 = new Pair("admob_banner_med", "ca-app-pub-0000000000000000/0000000029");
        arrparams6[1] = event6;
        event6 = new Pair("admob_banner_low", "ca-app-pub-0000000000000000/0000000030");
        arrparams6[2] = event6;
        event6 = new Pair("admob_native_high", "ca-app-pub-0000000000000000/0000000031");
        arrparams6[3] = event6;
        event6 = new Pair("admob_native_med", "ca-app-pub-0000000000000000/0000000032");
        arrparams6[4] = event6;
        event6 = new Pair("admob_native_low", "ca-app-pub-0000000000000000/0000000033");
        arrparams6[5] = event6;
        event6 = new Pair("applovin_banner_high", "APPLOVIN_AD_UNIT_17");
        arrparams6[6] = event6;
        event6 = new Pair("applovin_banner_med", "APPLOVIN_AD_UNIT_18");
        arrparams6[7] = event6;
        event6 = new Pair("applovin_banner_low", "APPLOVIN_AD_UNIT_19");
        arrparams6[8] = event6;
        event6 = new Pair("applovin_native_high", "APPLOVIN_AD_UNIT_20");
        arrparams6[9] = event6;
        nativeIds = MapsKt.mapOf(Arrays.copyOf(arrparams6, arrparams6.length));

        // Only three slots, because app-open units exist only for AdMob in this table.
        Pair[] arrparams7 = new Pair[3];
        Pair event7 = new Pair("admob_app_open_high", "ca-app-pub-0000000000000000/0000000034");
        arrparams7[0] = event7;
        event7 = new Pair("admob_app_open_med", "ca-app-pub-0000000000000000/0000000035");
        arrparams7[1] = event7;
        event7 = new Pair("admob_app_open_low", "ca-app-pub-0000000000000000/0000000036");
        arrparams7[2] = event7;
        // appOpenIds is assigned last, so every field is set once the static block finishes.
        appOpenIds = MapsKt.mapOf(Arrays.copyOf(arrparams7, arrparams7.length));
    }
}
