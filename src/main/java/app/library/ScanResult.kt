/*
 * Holds one scan's per-path results, its outcome, an optional code, a count and the duration in
 * milliseconds.
 */
package app.library

class ScanResult(
    val results: HashMap<String, TimedAvailability>,
    val outcome: SweepOutcome,
    val code: Int?,
    val count: Int,
    val durationMillis: Long
)
