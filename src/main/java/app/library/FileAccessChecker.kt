/*
 * Turns one path into a FileState by combining a probe of the path with the registered storage
 * volume it sits under. A successful probe wins outright; paths containing an Android data
 * directory then yield UNKNOWN; only after that do probe failures map to STALE, UNAVAILABLE,
 * DENIED or UNKNOWN.
 */
package app.library

class FileAccessChecker(
    private val volumes: StorageVolumeRegistry,
) {
    private val probe: (String) -> ProbeResult = accessProbe::accessOf

    fun checkAccess(path: String, isStaleRoot: (String) -> Boolean): FileState {
        val access = try {
            probe(path)
        } catch (e: SecurityException) {
            // Security failures are passed on to the caller.
            throw e
        } catch (_: Exception) {
            // Other probe exceptions become OTHER_ERROR, which the mapping below turns into
            // UNKNOWN.
            ProbeResult.OTHER_ERROR
        }
        val matchedVolume = volumes.longestMatchingRoot(path)
        val isAndroidDataPath = AndroidPaths.ANDROID_DATA_DIRS.any {
            path.contains(it, ignoreCase = false)
        }
        // isStaleRoot runs whenever a volume root matches, even if the result later turns out
        // AVAILABLE.
        val isVolumeDisconnected = matchedVolume != null && isStaleRoot(matchedVolume)
        if (access == ProbeResult.OK) return FileState.AVAILABLE
        if (isAndroidDataPath) return FileState.UNKNOWN
        return when (access) {
            ProbeResult.MISSING -> if (isVolumeDisconnected) FileState.STALE else FileState.UNAVAILABLE
            ProbeResult.NO_ACCESS -> FileState.DENIED
            else -> FileState.UNKNOWN
        }
    }

    companion object {
        private val accessProbe = AndroidFileAccessProbe()
    }
}
