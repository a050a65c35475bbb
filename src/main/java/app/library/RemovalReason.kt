package app.library

/** How a path sent for repair left the repair queue. */
enum class RemovalReason(val value: String) {
    REPAIRED("repaired"),
    STILL_PRESENT("still_present"),
    DROPPED_VOLUME("dropped_volume"),
}
