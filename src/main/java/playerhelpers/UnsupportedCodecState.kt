package playerhelpers

/**
 * What the player screen knows about videos whose video track has no decoder: [unsupportedUri] is the uri last
 * reported as unsupported, [pendingUri] a uri the screen was asked to play before its tracks were known,
 * and [loggedUris] every uri logged as unsupported during the screen's life.
 */
class UnsupportedCodecState {
    @JvmField var unsupportedUri: String? = null
    @JvmField var pendingUri: String? = null
    @JvmField val loggedUris = LinkedHashSet<String>()

    /**
     * True when [uri] is the one reported unsupported, so it must not be started. Otherwise the
     * request is remembered in [pendingUri], for the report that may still come for it.
     */
    fun isUnsupported(uri: String?): Boolean {
        if (uri != null && uri == unsupportedUri) return true
        pendingUri = uri
        return false
    }
}
