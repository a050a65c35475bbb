// Stand-in for com.google.android.gms.ads.VideoOptions (Google Mobile Ads, not on the build): the video
// options of a native ad request; the app asks for the defaults.
package com.google.android.gms.ads;

public final class VideoOptions {
    private VideoOptions() {
    }

    public static final class Builder {
        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
