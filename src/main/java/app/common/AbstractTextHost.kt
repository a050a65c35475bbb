/*
 * Turns a numeric billing response code and an optional sub-code into one lowercase label, and
 * keeps mutable billing fields that any caller can read or write through the companion. The label
 * always starts with the response text, and a known sub-code is appended after an underscore.
 */
package app.common

/**
 * The companion holds the billing-result text and shared billing fields.
 */
abstract class AbstractTextHost {
    companion object {
        @JvmField
        var resumeAction: String = "resume"
        @JvmField
        var billingKey: String? = null
        @JvmField
        var billingType: String? = null
        @JvmField
        var billingEnabled: Boolean = false

        @JvmStatic
        fun describeBillingResult(responseCode: Int, debugMessage: Int): String {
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
            // Only sub-codes 1 and 2 add a suffix: (7, 1) gives
            // "item_already_owned_insufficient_funds", while (7, 0) gives plain
            // "item_already_owned".
            return if (debugMessageSuffix != null) {
                "${responseBase}_$debugMessageSuffix"
            } else {
                responseBase
            }
        }
    }
}
