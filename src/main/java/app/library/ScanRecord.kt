/*
 * Records one scan's mode and outcome, with optional elapsed time and counts.
 */
package app.library

class ScanRecord(
    val mode: ScanMode,
    val outcome: ScanOutcome,
    val elapsedMs: Long?,
    val scannedCount: Int?,
    val changedCount: Int?
)
