package app.library

/** The rescan's state: IDLE or SCANNING while it runs, then COMPLETE or FAILED as its completion. */
enum class ScanStatus { IDLE, SCANNING, COMPLETE, FAILED }
