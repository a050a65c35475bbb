// Stand-in for com.google.android.gms.ads.AdapterResponseInfo (Google Mobile Ads, not on the build):
// which ad source served an ad, only the members the app reads.
package com.google.android.gms.ads;

public final class AdapterResponseInfo {
    private final String adSourceName;
    private final String adSourceInstanceId;

    public AdapterResponseInfo(String adSourceName, String adSourceInstanceId) {
        this.adSourceName = adSourceName;
        this.adSourceInstanceId = adSourceInstanceId;
    }

    public String getAdSourceName() {
        return adSourceName;
    }

    public String getAdSourceInstanceId() {
        return adSourceInstanceId;
    }
}
