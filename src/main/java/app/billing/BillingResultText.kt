package app.billing

/**
 * Readable reason for a billing response code and sub-response code, for analytics.
 * (The same text as AbstractTextHost.describeBillingResult, whose class is library internals.)
 */
fun describeBillingResult(responseCode: Int, debugMessage: Int): String {
    // For example, (6, 1) gives "error_insufficient_funds", (7, 0) gives
    // "item_already_owned", and 99 gives "unknown_99". 0 has no entry and gives
    // "unknown_0".
    val responseBase = when (responseCode) {
        -2 -> "feature_not_supported"
        -1 -> "service_disconnected"
        1 -> "user_cancelled"
        2 -> "service_unavailable"
        3 -> "billing_unavailable"
        4 -> "item_unavailable"
        5 -> "developer_error"
        6 -> "error"
        7 -> "item_already_owned"
        8 -> "item_not_owned"
        12 -> "network_error"
        else -> "unknown_$responseCode"
    }
    val debugMessageSuffix = when (debugMessage) {
        1 -> "insufficient_funds"
        2 -> "user_ineligible"
        else -> null
    }
    return if (debugMessageSuffix != null) {
        "${responseBase}_$debugMessageSuffix"
    } else {
        responseBase
    }
}
