package metrics

/** Coarse buckets for analytics values, so events carry ranges rather than exact times. */
object Buckets {

    /** A video's duration, in seconds, as a range: 90 gives "1-5m". */
    @JvmStatic
    fun durationBucket(durationSec: Long): String = when {
        durationSec <= 0L -> "NA"
        durationSec < 60L -> "0-1m"
        durationSec < 300L -> "1-5m"
        durationSec < 1200L -> "5-20m"
        durationSec < 3600L -> "20-60m"
        else -> "60m+"
    }

    /** How far into the video [positionMs] is, as a quarter of [durationMs]: 30 s of 100 s gives "25-50%". */
    @JvmStatic
    fun elapsedBucket(positionMs: Long, durationMs: Long): String {
        if (durationMs <= 0L) return "NA"
        val percent = positionMs * 100 / durationMs
        return when {
            percent < 25 -> "0-25%"
            percent < 50 -> "25-50%"
            percent < 75 -> "50-75%"
            else -> "75-100%"
        }
    }
}
