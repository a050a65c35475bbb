package app.library

import app.work.CrashReportHandler

/**
 * Returns whatever scanner.scan produces, typed only as Any.
 */
suspend fun scanPaths(scanner: CrashReportHandler, paths: HashSet<String>): Any = scanner.scan(paths)
