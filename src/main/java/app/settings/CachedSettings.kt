package app.settings

/** Settings one sweep carries over to the next: where to resume and the time left. */
class CachedSettings {
    var count: Int? = null
    var timeout: Long = 0L
}
