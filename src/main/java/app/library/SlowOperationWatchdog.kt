/*
 * Waits two minutes, then reports TAKING_LONGER, unless the coroutine is cancelled first.
 */
package app.library

import app.work.CrashReportHandler

suspend fun watchSlowOperation(operation: CrashReportHandler) {
    kotlinx.coroutines.delay(120_000L)
    operation.listener.invoke(ScanProgress.TAKING_LONGER)
}
