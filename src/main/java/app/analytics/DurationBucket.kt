package app.analytics

/**
 * Coarse bucket for a time span in milliseconds, as the ad timing params send it. Lower bounds are
 * inclusive: 999 ms is "0-1s", 1000 ms is "1-3s"; a negative span is "unknown".
 */
fun durationBucket(ms: Long): String = when {
    ms < 0L -> "unknown"
    ms < 1_000L -> "0-1s"
    ms < 3_000L -> "1-3s"
    ms < 10_000L -> "3-10s"
    ms < 30_000L -> "10-30s"
    ms < 60_000L -> "30-60s"
    ms < 300_000L -> "1-5m"
    else -> "5m+"
}
