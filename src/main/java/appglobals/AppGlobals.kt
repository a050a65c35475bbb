package appglobals

/**
 * Process-wide ad flags read by the home screen's interstitial logic. Both start cleared, so the
 * interstitial slot is enabled and ads are not suppressed until something sets them.
 */
object AppGlobals {
    /** When set, the home interstitial is neither loaded nor inflated. */
    @Volatile @JvmField var interstitialSlotDisabled = false

    /** When set, a loaded home interstitial is not inflated. */
    @Volatile @JvmField var adsSuppressed = false
}
