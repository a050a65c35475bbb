// Stand-in for com.google.android.gms.ads.MediaContent (Google Mobile Ads, not on the build): a native
// ad's main image or video; the app only hands it to a MediaView.
package com.google.android.gms.ads;

public interface MediaContent {
}
