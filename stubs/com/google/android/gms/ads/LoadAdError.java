// Stand-in for com.google.android.gms.ads.LoadAdError (Google Mobile Ads, not on the build): the error
// an ad load ends with. NETWORK_ERROR is what every stand-in load reports, as the real SDK does when
// its servers can't be reached.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    static final int ERROR_CODE_NETWORK_ERROR = 2;

    private final ResponseInfo responseInfo;

    public LoadAdError(int code, String message, String domain, AdError cause, ResponseInfo responseInfo) {
        super(code, message, domain);
        this.responseInfo = responseInfo;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /** The error of a request that could not reach the ad servers. */
    static LoadAdError networkError() {
        return new LoadAdError(ERROR_CODE_NETWORK_ERROR, "Network error.", "com.google.android.gms.ads", null, null);
    }
}
