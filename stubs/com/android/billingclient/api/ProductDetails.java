// Stand-in for com.android.billingclient.api.ProductDetails (Google Play Billing, not on the build):
// the product asked for, named after its id ("remove_ads_forever" is "Remove ads forever") with a
// one-time price of $1.99; the stand-in offers no subscription plans.
package com.android.billingclient.api;

import java.util.List;

public final class ProductDetails {
    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getName() {
        return Character.toUpperCase(productId.charAt(0)) + productId.substring(1).replace('_', ' ');
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return new OneTimePurchaseOfferDetails();
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return null;
    }

    public static final class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() {
            return "$1.99";
        }

        public long getPriceAmountMicros() {
            return 1_990_000L;
        }

        public String getPriceCurrencyCode() {
            return "USD";
        }
    }

    public static final class SubscriptionOfferDetails {
        public String getOfferToken() {
            return "";
        }
    }
}
