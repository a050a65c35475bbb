// Stand-in for com.android.billingclient.api.PurchasesUpdatedListener (Google Play Billing, not on the
// build): the answer of a purchase flow (purchases is null when none was made).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
