// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads): replaces the served 19.0.1
// AdView together with BaseAdView and AdListener (see BaseAdView): a banner view whose loads end
// in a network error.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
