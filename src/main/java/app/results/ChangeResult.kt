package app.results

/** Whether applying sweep results changed any path's availability. */
class ChangeResult {
    var changed: Boolean = false
}
