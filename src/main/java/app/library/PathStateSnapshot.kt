/*
 * Holds a point-in-time view of path state: a timestamp, the stale, unavailable and denied path
 * sets, and the excluded roots. EMPTY serves as the default when there is no data.
 */
package app.library

class PathStateSnapshot(
    val timestamp: Long,
    val stalePaths: Set<String>,
    val unavailablePaths: Set<String>,
    val deniedPaths: Set<String>,
    val excludedRoots: List<String>
) {
    /**
     * EMPTY has timestamp 0 and empty collections.
     */
    companion object {
        val EMPTY = PathStateSnapshot(
            timestamp = 0L,
            stalePaths = emptySet(),
            unavailablePaths = emptySet(),
            deniedPaths = emptySet(),
            excludedRoots = emptyList()
        )
    }
}
