package app.library

enum class ScanOutcome(val value: String) {
    COMPLETED("completed"),
    COMPLETED_SWEEP_TRUNCATED("completed_sweep_truncated"),
    COMPLETED_WALK_TRUNCATED("completed_walk_truncated"),
    TIMED_OUT("timed_out"),
    FAILED("failed"),
    /** No scan ran: full storage access was asked for first. */
    PERMISSION_REQUESTED("permission_requested"),
}
