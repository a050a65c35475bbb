/*
 * Rebuilds the browser's shared entries list from its directory, keeping non-hidden entries
 * accepted by a MediaFilenameFilter built from the browser's extensions. It then calls
 * applyFileList on the main dispatcher. The list is cleared before listing, and any throwable is
 * logged, not rethrown.
 */
package app.player.ui

import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pi.logger.LogHelper

internal class FileRefresher(private val browser: FileBrowser) {
    suspend fun refresh() {
        try {
            browser.entries.clear()
            val filter = MediaFilenameFilter(browser.extensions)
            // listFiles gives null when the path cannot be listed as a directory; the list then
            // stays empty but is still applied.
            val files = browser.directory!!.listFiles(filter)
            if (files != null) {
                for (file in files) {
                    if (file.isHidden) {
                        // hidden files are left out of the list
                        FileBrowser.TAG
                    } else {
                        browser.entries.add(file)
                    }
                }
                // Folders first, then names ignoring case.
                Collections.sort(browser.entries, compareBy<java.io.File> { it.isFile }.thenComparator { a, b -> a.name.compareTo(b.name, true) })
            }
            withContext(Dispatchers.Main) { applyFileList(browser) }
        } catch (th: Throwable) {
            LogHelper.logErrorWithException(th, FileBrowser.TAG, "Exception occurred while refreshing file list")
        }
    }
}
