package app.billing.result

/**
 * Outcome of a purchase flow, emitted on the billing manager's update channel.
 */
sealed class PurchaseResult
