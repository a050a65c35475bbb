package app.library

/** What Os.access answered for a path. */
enum class ProbeResult { OK, MISSING, NO_ACCESS, OTHER_ERROR }
