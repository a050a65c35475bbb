package app.media4

/**
 * Where a storage permission state is logged from; [value] is the "source" parameter of the
 * storage_access_permission event.
 */
enum class PermissionSource(val value: String) {
    /** The partial-access strip's allow button on Home got an answer. */
    STRIP_ALLOW("strip_allow"),

    /** The settings' rescan entry. */
    SETTINGS_RESCAN("settings_rescan"),
}
