package playerhelpers

/**
 * What the player screen knows about videos whose video track has no decoder: [a] is the uri last
 * reported as unsupported, [b] a uri the screen was asked to play before its tracks were known,
 * and [c] every uri logged as unsupported during the screen's life.
 */
class UnsupportedCodecState {
    @JvmField var a: String? = null
    @JvmField var b: String? = null
    @JvmField val c = LinkedHashSet<String>()

    /**
     * True when [uri] is the one reported unsupported, so it must not be started. Otherwise the
     * request is remembered in [b], for the report that may still come for it.
     */
    fun A(uri: String?): Boolean {
        if (uri != null && uri == a) return true
        b = uri
        return false
    }
}
