// Stand-in for com.android.billingclient.api.PendingPurchasesParams (Google Play Billing, not on the
// build): the app allows pending one-time purchases; the stand-in client makes none.
package com.android.billingclient.api;

public final class PendingPurchasesParams {
    private PendingPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
