package app.player.ui

import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * What the subtitle file browser shows: the [entries] of [directory] that are folders or end with
 * one of [extensions].
 */
internal class FileBrowser(val dialog: SubtitleFileDialog) {
    val entries = ArrayList<File>()
    val extensions: Array<String>? = arrayOf(".srt", ".vtt")
    var directory: File? = null

    companion object {
        val TAG: String = pi.logger.LogHelper.toLogTag("FileBrowser")
    }
}

/** Shows the refreshed entries in the dialog's list; runs on the main thread. */
internal fun applyFileList(browser: FileBrowser) {
    browser.dialog.adapter.notifyDataSetChanged()
    browser.dialog.fileList.setSelection(0)
}

/** Loads the dialog's current folder into its list, off the main thread. */
@Suppress("FunctionName")
internal fun FileLoadBlock(dialog: SubtitleFileDialog): suspend CoroutineScope.() -> Unit = {
    dialog.browser.directory = dialog.file
    FileRefresher(dialog.browser).refresh()
}
