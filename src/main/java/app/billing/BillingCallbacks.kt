/*
 * Decides whether a billing failure is only logged or is reported as an exception. Environment
 * response codes from BillingManagerImpl.environmentErrorCodes go to the info log. Every other
 * failure becomes an exception recorded through LogHelper, with the event and code attached as
 * custom keys. recordBillingFailure is the mask-driven entry point and always passes logTag false.
 */
package app.billing

import app.billing2.BillingManagerImpl
import com.lantarix.pivideoplayer.helpers.AppExecutors
import pi.logger.LogHelper
import com.raltator.playbilling.core.BillingFailureException
import com.raltator.playbilling.core.PurchaseFlowException

class BillingCallbacks {
    companion object {
        // Known environment response codes are only logged, not reported as exceptions
        @JvmStatic
        fun recordBillingFailure2(
            event: String,
            debugMessage: String,
            connection: Int?,
            logTag: Boolean
        ) {
            // The log-only path needs all three conditions: logTag false, a non-null code, and
            // that code in the environment set. With logTag true, even a listed code is reported
            // as a PurchaseFlowException.
            val variant: Exception? = if (!logTag && connection != null &&
                BillingManagerImpl.environmentErrorCodes.contains(connection)
            ) {
                null
            } else if (logTag) {
                PurchaseFlowException(event, debugMessage, connection)
            } else {
                BillingFailureException(event, debugMessage, connection)
            }
            if (variant == null) {
                val executors = AppExecutors.executor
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
                LogHelper.setCustomKey2(event, "billing_failure_type")
                if (connection == null) {
                    // A missing code is stored as Int.MIN_VALUE so the response-code key is still
                    // written before the exception is recorded.
                    LogHelper.setCustomIntKey(Int.MIN_VALUE, "billing_response_code")
                } else {
                    LogHelper.setCustomIntKey(
                        connection,
                        "billing_response_code"
                    )
                }
                LogHelper.recordException(variant)
            }
        }

        // Bit 4 of the mask drops the response code
        @JvmStatic
        fun recordBillingFailure(event: String, debugMessage: String, connection: Int?, mask: Int) {
            // Example: mask 6 has the 4 bit set, so the code becomes null, the environment check
            // cannot match, and a BillingFailureException is recorded with billing_response_code
            // Int.MIN_VALUE.
            recordBillingFailure2(event, debugMessage, if ((mask and 4) != 0) null else connection, false)
        }
    }

}
