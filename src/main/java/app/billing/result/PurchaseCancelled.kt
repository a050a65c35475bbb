package app.billing.result

/** The user left the purchase flow without buying. */
data object PurchaseCancelled : PurchaseResult()
