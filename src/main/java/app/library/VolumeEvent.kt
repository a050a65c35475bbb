package app.library

/** One storage volume broadcast, as LibraryCallbacks.LOG_VOLUME_EVENT logs and reports it. */
class VolumeEvent(val path: String?, val action: String, val type: String, val stopped: Boolean, val count: Int?)
