package app.startinfo

/**
 * Facts about the current app launch.
 */
data class AppLaunchFacts(
    val launchType: String,
    val processAgeMs: Long?,
    val entry: String,
    val foregroundIndex: Int,
)
