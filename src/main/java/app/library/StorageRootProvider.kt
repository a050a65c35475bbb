package app.library

/** The storage volumes' roots: whether one is mounted, and which one holds a path. */
interface StorageRootProvider {
    fun isMounted(root: String): Boolean

    fun longestMatchingRoot(path: String): String?
}
