package app.billing.result

/**
 * Purchase state of one product as last reported by Play; stored by name in prefs and Room.
 * Only PURCHASED counts as paid.
 */
enum class PurchaseResult2 {
    NONE,
    PENDING,
    PURCHASED
}
