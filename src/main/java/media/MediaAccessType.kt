package media

/**
 * How much of the device's video library the app may read: all of it (READ_MEDIA_VIDEO, or
 * WRITE_EXTERNAL_STORAGE before Android 13), only the videos the user picked (Android 14's
 * READ_MEDIA_VISUAL_USER_SELECTED), or none. UNKNOWN is the state before the first check.
 */
enum class MediaAccessType {
    UNKNOWN,
    FULL_ACCESS,
    PARTIAL_ACCESS,
    ACCESS_DENIED,
}
