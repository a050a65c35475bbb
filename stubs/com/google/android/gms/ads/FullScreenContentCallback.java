// Stand-in for com.google.android.gms.ads.FullScreenContentCallback (Google Mobile Ads, not on the
// build): the callbacks of a shown interstitial / app-open ad.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
