package pi.logger

object BillingConstants {
    @JvmField
    val TAG: String = LogHelper.toLogTag("BillingManager")

    val tag: String
        get() = TAG
}
