package pi.logger

/**
 * Clears the logcat buffer once its content has been saved.
 */
object ClearLogcatTask : () -> Unit {
    override fun invoke() {
        try {
            // Starts the logcat -c command without waiting for it to finish.
            Runtime.getRuntime().exec("logcat -c")
        } catch (e: Exception) {
            LogHelper.logWarningWithException(e, LogFileManager.TAG, "clearLogsFromBuffer() :: ")
        }
    }
}
