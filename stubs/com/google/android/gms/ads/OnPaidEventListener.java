// Stand-in for com.google.android.gms.ads.OnPaidEventListener (Google Mobile Ads, not on the build).
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
