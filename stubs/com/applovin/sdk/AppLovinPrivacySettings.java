// Stand-in for com.applovin.sdk.AppLovinPrivacySettings (AppLovin MAX, not on the build): the user's
// consent and do-not-sell choices, kept in the app's private preferences as the real SDK keeps them.
package com.applovin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppLovinPrivacySettings {
    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        prefs(context).edit().putBoolean("has_user_consent", hasUserConsent).apply();
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        prefs(context).edit().putBoolean("do_not_sell", doNotSell).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("com.applovin.sdk.privacy", Context.MODE_PRIVATE);
    }
}
