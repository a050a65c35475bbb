package app.library

import app.settings.CachedSettings

/** The sweep in flight: its cancel flag and the cached settings it runs under. */
class SweepHandle(val flag: CancelFlag) {
    var settings: CachedSettings? = null
}
