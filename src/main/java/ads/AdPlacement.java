/*
 * Defines the seven ad placements, each an AdPlacement2 built from a key string and an AdSize2:
 * three banners, two rectangles, one interstitial and one app-open.
 */
package ads;

public abstract class AdPlacement {
    public static final AdPlacement2 homeTopBanner;
    public static final AdPlacement2 homeBottomBanner;
    public static final AdPlacement2 homeInterstitial;
    public static final AdPlacement2 homeExitRectangle;
    public static final AdPlacement2 videoListBottomBanner;
    public static final AdPlacement2 videoPlayerRectangle;
    public static final AdPlacement2 appOpenPlacement;

    static {
        // The same BANNER value is shared by homeTopBanner, homeBottomBanner and
        // videoListBottomBanner.
        AdSize2 adSize = AdSize2.BANNER;
        homeTopBanner = new AdPlacement2("HOME_ACTIVITY_TOP_BANNER", adSize);
        homeBottomBanner = new AdPlacement2("HOME_ACTIVITY_BOTTOM_BANNER", adSize);
        homeInterstitial = new AdPlacement2("HOME_ACTIVITY_INTERSTITIAL", AdSize2.INTERSTITIAL);
        // Both rectangle placements share this one RECTANGLE value.
        AdSize2 rectangleSize = AdSize2.RECTANGLE;
        homeExitRectangle = new AdPlacement2("HOME_ACTIVITY_EXIT_RECTANGLE", rectangleSize);
        videoListBottomBanner = new AdPlacement2("VIDEO_LIST_ACTIVITY_BOTTOM_BANNER", adSize);
        videoPlayerRectangle = new AdPlacement2("VIDEO_PLAYER_ACTIVITY_RECTANGLE", rectangleSize);
        appOpenPlacement = new AdPlacement2("APP_OPEN_AD_PLACEMENT", AdSize2.APP_OPEN);
    }
}
