/*
 * Runnable for the audio dialog: kind 0 fits the list height to the screen, and any other kind
 * dismisses the dialog.
 */
package app.player.ui

import android.content.Context
import android.graphics.Point
import android.view.WindowManager
import android.widget.LinearLayout

class DialogResizeTask(val owner: AudioTrackDialog, val kind: Int): Runnable {

  override  fun run() {
      // 0: limit the list height to the screen, otherwise dismiss the dialog
    when(kind){
      0->{
        val linearLayout = owner.radioButtonList

        val listWidth = linearLayout.width
        val listHeight = linearLayout.height
        val windowManager = owner.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val point = Point()
        display.getSize(point)

        val screenHeight = point.y
        // This is 128 dp in pixels; at density 2.0 it is 256, so a 1920 px tall screen allows a
        // list of at most 1664 px.
        val topMargin = (128 * owner.context.resources.displayMetrics.density).toInt()

        val maxHeight = screenHeight - topMargin
        if (listHeight > maxHeight) {
          // Fixing the scroll view's height makes a longer list scroll inside it; a list that
          // already fits keeps its wrapped height.
          owner.scrollView.layoutParams = LinearLayout.LayoutParams(listWidth, maxHeight)
        }
      }
      else->{
       owner.dismiss()
      }
    }
  }
}
