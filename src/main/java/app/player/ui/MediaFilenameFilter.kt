/*
 * Filters a directory listing. Directories always pass, and every file passes when no extensions
 * are given; otherwise the name must end with one of them, compared case-sensitively.
 */
package app.player.ui

import java.io.File
import java.io.FilenameFilter

class MediaFilenameFilter(private val extensions: Array<String>?) : FilenameFilter {
  override fun accept(dir: File, filename: String): Boolean {
    val file = File(dir, filename)
    if (file.isDirectory || extensions == null || extensions.isEmpty()) return true
    for (extension in extensions) {
      if (filename.endsWith(extension))
        return true
    }
    return false
  }
}
