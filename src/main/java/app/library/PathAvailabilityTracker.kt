/*
 * Tracks which paths count as unavailable and, while a scope is open, the newest stale and
 * unavailable timestamp for each path. isUnavailable reads the three path collections and
 * unavailableRoots. recordStale and recordUnavailable write only while depth is above zero.
 * leaveScope lowers depth and clears both timestamp maps once depth reaches zero.
 */
package app.library

class PathAvailabilityTracker {
    var generation = 0L
    var depth = 0

    val visitedPaths = HashMap<String, Any?>()
    val checkedPaths = HashSet<String>()
    val knownPaths = HashMap<String, Any?>()
    val unavailableRoots = HashSet<String>()

    val staleTimestamps = HashMap<String, Long>()
    val unavailableTimestamps = HashMap<String, Long>()

    /**
     * Depth never goes below zero. Whenever it ends at 0, even if it was already 0, both timestamp
     * maps are emptied.
     */
    fun leaveScope() {
        if (depth > 0) depth -= 1
        if (depth == 0) {
            staleTimestamps.clear()
            unavailableTimestamps.clear()
        }
    }

    /**
     * True for a key or member of any of the three path collections, or for a path strictly below
     * an unavailable root. With root /mnt/usb, /mnt/usb/a matches, but /mnt/usb itself and
     * /mnt/usb2/a do not.
     */
    fun isUnavailable(path: String): Boolean {
        if (visitedPaths.containsKey(path) || checkedPaths.contains(path) || knownPaths.containsKey(path)) {
            return true
        }
        return unavailableRoots.any { root ->
            path.length > root.length && path.startsWith(root) && path[root.length] == '/'
        }
    }

    /**
     * Keeps the largest timestamp for each path: recording 5, then 3, leaves 5, and a later 8
     * replaces it. An equal value changes nothing, and calls at depth 0 are ignored.
     */
    fun recordStale(path: String, ts: Long) {
        if (depth == 0) return
        val existing = staleTimestamps[path]
        if (existing == null || existing < ts) {
            staleTimestamps[path] = ts
        }
    }

    /**
     * Same keep-the-largest rule as recordStale, applied to unavailableTimestamps.
     */
    fun recordUnavailable(path: String, ts: Long) {
        if (depth == 0) return
        val existing = unavailableTimestamps[path]
        if (existing == null || existing < ts) {
            unavailableTimestamps[path] = ts
        }
    }
}
