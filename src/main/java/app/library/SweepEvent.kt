package app.library

/** One finished sweep, for the media_sweep event: what started it, how it ended and what it found. */
class SweepEvent(
    val trigger: String,
    val outcome: SweepOutcome,
    val scannedCount: Int,
    val staleCount: Int,
    val unavailableCount: Int,
    val deniedCount: Int,
    val unknownCount: Int,
    val durationMs: Long,
    val changed: Boolean,
)
