// Stand-in for com.applovin.sdk.AppLovinSdkUtils (AppLovin MAX, not on the build): the one helper the
// app calls.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdkUtils {
    private AppLovinSdkUtils() {
    }

    /** dp to whole pixels at the context's density. */
    public static int dpToPx(Context context, int dp) {
        return (int) Math.ceil(dp * context.getResources().getDisplayMetrics().density);
    }
}
