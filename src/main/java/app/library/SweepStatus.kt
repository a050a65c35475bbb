package app.library

/** How a load settled, as its waiters learn it. */
enum class SweepStatus { DENIED, QUERY_FAILED, SWEEP_SKIPPED, SWEPT, SWEEP_TRUNCATED }
