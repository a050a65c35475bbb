// Stand-in for com.android.billingclient.api.QueryPurchasesParams (Google Play Billing, not on the
// build): a purchase query's product type; every purchase the stand-in makes is a one-time product.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    private QueryPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
