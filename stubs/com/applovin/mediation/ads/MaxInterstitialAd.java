// Stand-in for com.applovin.mediation.ads.MaxInterstitialAd (AppLovin MAX, not on the build), with only
// the members the app calls. No ad server is reachable: loadAd() ends, on the main thread, in
// onAdLoadFailed with a network error; the ad is never ready.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;
    private boolean destroyed;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /** No ad is ever shown, so no revenue is ever paid. */
    public void setRevenueListener(MaxAdRevenueListener listener) {
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxAdListener current = listener;
            if (!destroyed && current != null) current.onAdLoadFailed(adUnitId, MaxError.noNetwork());
        });
    }

    public boolean isReady() {
        return false;
    }

    /** Never ready, so there is nothing to show. */
    public void showAd() {
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
