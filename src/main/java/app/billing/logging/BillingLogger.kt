package app.billing.logging

import pi.logger.LogHelper

/** Logs a billing event that went wrong, under the billing manager's tag. */
object BillingLogger {
    fun logEvent(event: String, message: String) {
        LogHelper.logWarning("PiBillingManagerImpl", "$event: $message")
    }
}
