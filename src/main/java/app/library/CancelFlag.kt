package app.library

/** Set to stop a running sweep; the sweep checks it before each item. */
class CancelFlag {
    @Volatile
    var cancelled: Boolean = false
}
