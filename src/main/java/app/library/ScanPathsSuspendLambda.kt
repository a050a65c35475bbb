package app.library

import rescan.LibraryRescanner

/**
 * Returns what scanner.scan produces.
 */
suspend fun scanPaths(scanner: LibraryRescanner, paths: HashSet<Int>): CleanupConfig = scanner.scan(paths)
