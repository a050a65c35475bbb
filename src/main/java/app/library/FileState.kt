package app.library

/** Availability of one listed file, as the sweep found it. */
enum class FileState { AVAILABLE, STALE, UNAVAILABLE, DENIED, UNKNOWN }
