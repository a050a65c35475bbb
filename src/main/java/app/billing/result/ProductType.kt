package app.billing.result

/**
 * Play product type; [value] is the string Play Billing uses ("inapp" / "subs").
 */
enum class ProductType(val value: String) {
    INAPP("inapp"),
    SUBS("subs");

    companion object {
        /** An unknown value falls back to INAPP. */
        fun fromValue(value: String): ProductType = entries.firstOrNull { it.value == value } ?: INAPP
    }
}
