package app.startinfo

/**
 * Tokens read from the OS start record (android.app.ApplicationStartInfo) of the current
 * process: the start reason and the start component. "na"/"unavailable" are used where a
 * value cannot be read.
 */
data class ProcessRecordTokens(
    val reason: String,    // start reason token (or "na"/"unavailable")
    val component: String, // start component token (or "na"/"unavailable")
)
