package app.report

import app.billing2.BillingManagerImpl
import com.raltator.playbilling.core.BillingFailureException
import com.raltator.playbilling.core.PurchaseFlowException
import pi.logger.LogHelper

/**
 * Reports billing failures to crash reporting (the project part of BillingCallbacks, whose other
 * parts are library internals).
 */
object BillingFailureReporter {

    // Known environment response codes are only logged, not reported as exceptions
    @JvmStatic
    fun recordBillingFailure2(
        event: String?,
        debugMessage: String,
        connection: Int?,
        logTag: Boolean
    ) {
        // Environment codes are skipped only when logTag is false. With logTag set, a
        // PurchaseFlowException is reported whatever the code.
        val variant: Exception? = if (!logTag && connection != null &&
            BillingManagerImpl.environmentErrorCodes.contains(connection)
        ) {
            null
        } else if (logTag) {
            PurchaseFlowException(event ?: "", debugMessage, connection)
        } else {
            BillingFailureException(event ?: "", debugMessage, connection)
        }
        if (variant == null) {
            val logMsg = StringBuilder()
            logMsg.append("recordBillingFailure() :: env billing failure [")
            logMsg.append(event)
            logMsg.append("][code=")
            logMsg.append(connection)
            logMsg.append("]: ")
            logMsg.append(debugMessage)
            LogHelper.logInfo("PiBillingManagerImpl", logMsg.toString())
            return
        } else {
            // Both custom keys are set before recordException so that this report carries
            // them.
            LogHelper.setCustomKey2(event ?: "", "billing_failure_type")
            // Int.MIN_VALUE marks a missing response code.
            LogHelper.setCustomKey2(connection ?: Int.MIN_VALUE, "billing_response_code")
            LogHelper.recordException(variant)
        }
    }
}
