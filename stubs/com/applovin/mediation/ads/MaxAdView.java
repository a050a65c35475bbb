// Stand-in for com.applovin.mediation.ads.MaxAdView (AppLovin MAX, not on the build), with only the
// members the app calls. No ad server is reachable: loadAd() ends, on the main thread, in
// onAdLoadFailed with a network error; the view never holds an ad.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private boolean destroyed;

    public MaxAdView(String adUnitId, Context context) {
        this(adUnitId, MaxAdFormat.BANNER, context);
    }

    public MaxAdView(String adUnitId, MaxAdFormat adFormat, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /** No ad is ever shown, so no revenue is ever paid. */
    public void setRevenueListener(MaxAdRevenueListener listener) {
    }

    /** Extra parameters tune a served ad; none is ever served. */
    public void setExtraParameter(String key, String value) {
    }

    /** With no ad loaded there is nothing to refresh. */
    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxAdViewAdListener current = listener;
            if (!destroyed && current != null) current.onAdLoadFailed(adUnitId, MaxError.noNetwork());
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
