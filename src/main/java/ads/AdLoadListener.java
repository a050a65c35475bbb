package ads;

import android.view.View;

/**
 * Callbacks through which an ad manager reports a loaded ad, a ready view or a failure.
 */
public interface AdLoadListener {
    void onAdLoaded();

    void onAdViewReady(View view);

    void onAdFailed();

    /** The last step of the waterfall failed to load (position is 1-based): the ad failed. */
    default void onAdLoadError(AdPlacement2 placement, String error, int position, String networkName) {
        onAdFailed();
    }

    /** The last step of the waterfall failed to show (position is 1-based): the ad failed. */
    default void onAdDisplayError(AdPlacement2 placement, String error, int position, String networkName) {
        onAdFailed();
    }
}
