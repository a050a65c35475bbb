package app.player.ui

import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pi.logger.LogHelper

internal class FileRefresher(private val browser: FileBrowser) {
    /**
     * Entries are rebuilt in place; a null directory or any other failure is logged, not thrown.
     */
    suspend fun refresh() {
        try {
            browser.entries.clear()
            val filter = MediaFilenameFilter(browser.extensions)
            val files = browser.directory!!.listFiles(filter)
            // listFiles returns null when the directory cannot be read, which leaves the list
            // empty.
            if (files != null) {
                for (file in files) {
                    if (file.isHidden) {
                        // hidden files are left out of the list
                        FileBrowser.TAG
                    } else {
                        browser.entries.add(file)
                    }
                }
                Collections.sort(browser.entries, SortComparator(0))
            }
            withContext(Dispatchers.Main) { applyFileList(browser) }
        } catch (th: Throwable) {
            LogHelper.logError(FileBrowser.TAG, "Exception occurred while refreshing file list", th)
        }
    }
}
