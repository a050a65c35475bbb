package flags

/**
 * Process-wide state of the Home interstitial's waterfall retries, kept outside the activity so a
 * retry still due after a rotation is rescheduled (or fired) by the new Home screen.
 */
object AdsFlags {
    /** Retries made since the last successful load. */
    var retryAttempt = 0

    /** elapsedRealtime at which the scheduled retry is due; null when none is scheduled. */
    var retryTargetTime: Long? = null
}
