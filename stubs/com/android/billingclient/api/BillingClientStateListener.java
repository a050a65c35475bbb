// Stand-in for com.android.billingclient.api.BillingClientStateListener (Google Play Billing, not on
// the build): the billing connection's callbacks; the stand-in connection never drops.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
