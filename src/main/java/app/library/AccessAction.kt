package app.library

/** What a rescan request needs from the settings screen: nothing more, or full storage access first. */
enum class AccessAction { NONE, REQUEST_FULL_ACCESS }
