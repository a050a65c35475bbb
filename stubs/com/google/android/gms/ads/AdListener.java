// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads): the served
// play-services-ads 19.0.1 has it only with onAdFailedToLoad(int), so this one, with
// onAdFailedToLoad(LoadAdError), takes its place.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
