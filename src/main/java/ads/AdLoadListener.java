package ads;

import android.view.View;

/**
 * Callbacks through which an ad manager reports a loaded ad, a ready view or a failure.
 */
public interface AdLoadListener {
    void onAdLoaded();

    void onAdViewReady(View view);

    void onAdFailed();
}
