package com.lantarix.pivideoplayer.medialibrary

import app.library.CooldownCheck
import app.library.PathBatch
import app.library.StorageWalker

/** Walks storage roots for video files, for the rescan before Android 10. */
class DirectoryWalker {
    private val check = CooldownCheck()

    /**
     * Depth-first walk that skips hidden entries, symlinks and folders marked with .nomedia, and
     * the paths in skip. Stops early when stop() says so, or after two minutes (truncated).
     * [StorageWalker] walks, bound to this walker's cooldown check.
     */
    fun walk(roots: Collection<String>, skip: Set<String>, stop: () -> Boolean): PathBatch =
        StorageWalker(
            3, check, DirectoryWalker::class.java, "walk",
            "walk(Ljava/util/Collection;Ljava/util/Set;Lkotlin/jvm/functions/Function0;)Lapp/library/PathBatch;", 0,
        )(roots, skip, stop) as PathBatch
}
