package app.billing.result

/**
 * Answer of a restore: whether Play lists the product as purchased.
 */
data class RestoreOutcome(val hasPurchase: Boolean)
