/*
 * Handles clicks for SubtitleFileDialog. Kind 0 closes the dialog and resumes playback unless the
 * user had paused it. Any other kind moves the browser up one directory, shows the new path and
 * reloads the listing by launching FileLoadBlock in the dialog's scope.
 */
package app.player.ui

import android.view.View
import kotlinx.coroutines.launch
import state.PlayerGlobals
import java.io.File

class FileBrowserClickListener(private val owner: SubtitleFileDialog, private val kind: Int
    ): View.OnClickListener {


  override  fun onClick(v: View?) {
       when(kind){

         0->{
           val dialog = owner

        val view = dialog.playerView

        if (!PlayerGlobals.pausedByUser) {
          view.videoPlayer.play()
          view.controlView?.hide()
        }
        // The 5000 ms control timeout is set whether or not playback resumed.
        view.controlView?.setShowTimeoutMs(5000)

        dialog.dismiss()


        }
        else->{

            val dialog = owner

          // Going up stops when the path label is empty or already shows /storage.
          if (dialog.srtUpText.text.toString().isNotEmpty()
            && dialog.srtUpText.text.toString() != "/storage") {
            val fileName = dialog.file!!.path
            val astPos = dialog.file!!.path.lastIndexOf("/")
            if (fileName.length >= astPos && astPos >= 0) {
              // This cuts off the last path segment: /storage/emulated/0 gives /storage/emulated,
              // which is then mapped to /storage. A path like /foo gives an empty string, so
              // nothing changes.
              var subStr = fileName.substring(0, astPos)
              if (subStr.isNotEmpty()) {
                if (subStr == "/storage/emulated") {
                  subStr = "/storage"
                }
                val file = File(subStr)
                dialog.file = file
                dialog.srtUpText.text = file.path
                dialog.scope.launch(block = FileLoadBlock(dialog))
              }
            }
          }

            }
       }
  }
}
