// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads, not on the build): a banner view
// whose loads end in a network error.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
