package app.media4

/**
 * What checkPermissionChange does with a newly read access type: nothing, store it without an
 * event (first sight), or store it and report the change.
 */
enum class PermissionChange {
    IGNORE,
    SEED,
    REPORT_CHANGE,
}
