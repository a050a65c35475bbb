package ads

/**
 * Size of an ad placement. The order matters: the house-ad loader reads the banner JSON for
 * ordinal 0 and the rectangle JSON for ordinal 1, and the AdMob banner uses the medium rectangle
 * for ordinal 1.
 */
enum class AdSize2 {
    BANNER,
    RECTANGLE,
    INTERSTITIAL,
    APP_OPEN
}
