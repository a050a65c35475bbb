// Stand-in for com.google.ads.mediation.admob.AdMobAdapter (Google Mobile Ads, not on the build): the
// AdMob adapter, named by the app as the receiver of its request extras (npa).
package com.google.ads.mediation.admob;

import com.google.ads.mediation.AbstractAdViewAdapter;

public final class AdMobAdapter extends AbstractAdViewAdapter {
}
