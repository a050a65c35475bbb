package rescan

import app.library.CleanupConfig
import app.library.ScanMode

/**
 * One way to rescan storage. load scans (skipping the paths MediaStore already lists) and returns
 * the outcome with the video ids MediaStore lists afterwards; openSnapshot names the mode.
 */
interface LibraryScanner {
    suspend fun load(uris: Set<String>): CleanupConfig

    fun openSnapshot(): ScanMode
}
