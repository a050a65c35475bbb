package app.library

/**
 * Why the library is asked to load: a screen starting, a permission change, the first activity, a
 * volume mounted, a MediaStore change or a settings rescan.
 */
enum class ChangeCause {
    SCREEN_STARTED,
    HOME_RESUME_PARTIAL_ACCESS,
    PERMISSION_GRANTED,
    FIRST_ACTIVITY,
    VOLUME_MOUNTED,
    MEDIA_STORE_CHANGED,
    SETTINGS_RESCAN,
}
