package app.library

/** How a rescan finds files: MediaStore's own scan of each volume (Android 10+) or a file walk. */
enum class ScanMode(val value: String) { MEDIA_STORE("media_store"), FILE_WALK("file_walk") }
