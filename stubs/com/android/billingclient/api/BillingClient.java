// Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing, whose service no host
// here has; the library is not on the build). It connects at once and answers from what the app asks:
// every product id asked for comes back as a product with a price, a purchase query lists only what
// was bought through this client, and a purchase flow ends as a user who did not complete it
// (USER_CANCELED, unpaid). Only a test's own call (userCompletesPurchases) makes the flows that follow
// end in a purchase (PURCHASED, not yet acknowledged; the app acknowledges it).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    private final PurchasesUpdatedListener listener;
    private final List<Purchase> purchases = new ArrayList<>();
    private boolean ready;
    private boolean userCompletesPurchases;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests only: the purchase flows that follow end as a user who completes the purchase. */
    public void userCompletesPurchases(boolean completes) {
        userCompletesPurchases = completes;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId, product.productType));
        }
        responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), details);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), new ArrayList<>(purchases));
    }

    /** The flow "opens" and the user's answer goes to the app's PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!userCompletesPurchases) {
            listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null);
            return result(BillingResponseCode.OK, "");
        }
        List<Purchase> bought = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams item : params.productDetailsParamsList) {
            String token = UUID.randomUUID().toString();
            bought.add(new Purchase(item.productDetails.getProductId(), "GPA." + token, token,
                    System.currentTimeMillis(), Purchase.PurchaseState.PURCHASED, false));
        }
        purchases.addAll(bought);
        listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), bought);
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
                responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, ""));
                return;
            }
        }
        responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ERROR, "Unknown purchase token"));
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int NETWORK_ERROR = 12;
    }
}
