package app.library

import rescan.LibraryRescanner as CrashReportHandler

/**
 * Returns what scanner.scan produces.
 */
suspend fun scanPaths(scanner: CrashReportHandler, paths: HashSet<Int>): CleanupConfig = scanner.scan(paths)
