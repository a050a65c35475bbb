package app.analytics

/**
 * Coarse bucket for a time span in milliseconds, as the timing params send it. Lower bounds are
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

/**
 * Coarse bucket for a count, on the scale of the media_repair paths_bucket: upper bounds are
 * inclusive, so 5 is "1_5" and 6 is "6_20"; zero or less is "0".
 */
fun countBucket(count: Int): String = when {
    count <= 0 -> "0"
    count <= 5 -> "1_5"
    count <= 20 -> "6_20"
    count <= 100 -> "21_100"
    count <= 1000 -> "101_1000"
    else -> "over_1000"
}
