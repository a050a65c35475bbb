// Stand-in for com.google.android.gms.ads.AdLoadCallback (Google Mobile Ads; the served
// play-services-ads 19.0.1 lacks it): the base of the interstitial and app-open load callbacks.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
