package app.library

internal class PathStateSnapshot(
    val timestamp: Long,
    val states: Set<DoctorPathState>?,
    val stalePaths: Set<String>,
    val unavailablePaths: Set<String>,
    val unavailableRoots: List<String>
) {
    /**
     * EMPTY has timestamp 0 and empty collections; its states is an empty set, not null.
     */
    companion object {
        val EMPTY = PathStateSnapshot(
            timestamp = 0L,
            states = emptySet(),
            stalePaths = emptySet(),
            unavailablePaths = emptySet(),
            unavailableRoots = emptyList()
        )
    }
}
