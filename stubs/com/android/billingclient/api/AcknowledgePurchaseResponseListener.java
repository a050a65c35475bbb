// Stand-in for com.android.billingclient.api.AcknowledgePurchaseResponseListener (Google Play Billing,
// not on the build): the answer of an acknowledgement.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
