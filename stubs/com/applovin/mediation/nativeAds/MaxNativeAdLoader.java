// Stand-in for com.applovin.mediation.nativeAds.MaxNativeAdLoader (AppLovin MAX, not on the build),
// with only the members the app calls. No ad server is reachable: loadAd() ends, on the main thread,
// in onNativeAdLoadFailed with a network error; no native ad is ever served.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private MaxNativeAdListener listener;
    private boolean destroyed;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    /** No ad is ever shown, so no revenue is ever paid. */
    public void setRevenueListener(MaxAdRevenueListener listener) {
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxNativeAdListener current = listener;
            if (!destroyed && current != null) current.onNativeAdLoadFailed(adUnitId, MaxError.noNetwork());
        });
    }

    /** Only a served ad can be rendered; none ever is. */
    public boolean render(MaxNativeAdView adView, MaxAd ad) {
        return false;
    }

    public void destroy(MaxAd ad) {
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
