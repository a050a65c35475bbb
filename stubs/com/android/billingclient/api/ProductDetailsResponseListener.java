// Stand-in for com.android.billingclient.api.ProductDetailsResponseListener (Google Play Billing, not
// on the build): the answer of a product details query.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
