/*
 * Passes each exception it receives to LogHelper.recordException.
 */
package feedback.ui

import pi.logger.LogHelper

internal object ErrorLogger : (Exception) -> Unit {
    override fun invoke(launchError: Exception) {
        LogHelper.recordException(launchError)
    }
}
