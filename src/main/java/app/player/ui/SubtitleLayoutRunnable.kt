/*
 * Deferred work for a SubtitleDialog, chosen by kind. The dialog posts kind 0 to its radio list so
 * that it runs once the list has been laid out.
 */
package app.player.ui

import android.content.Context
import android.graphics.Point
import android.view.WindowManager
import android.widget.LinearLayout

/** Kind 0 caps the subtitle list height to fit the screen; any other kind dismisses the dialog. */
class SubtitleLayoutRunnable(
    val dialog: SubtitleDialog,
    val kind: Int
) : Runnable {
    override fun run() {
        if (kind == 0) {
            val width = dialog.radioButtonList.width
            val height = dialog.radioButtonList.height
            val windowManager = dialog.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val defaultDisplay = windowManager.getDefaultDisplay()
            val point = Point()
            defaultDisplay.getSize(point)
            val screenHeight = point.y
            // This is the screen height minus 128 dp converted to pixels. For example, a 1920 px
            // screen at density 3.0 gives 1920 - 384 = 1536.
            val maxHeight = screenHeight - (128.0f * dialog.context.getResources().getDisplayMetrics().density).toInt()
            // The scroll view is only ever shrunk. A list no taller than maxHeight leaves its
            // layout params unchanged, and the measured list width is kept.
            if (height > maxHeight) {
                dialog.scrollView.setLayoutParams(LinearLayout.LayoutParams(width, maxHeight))
            }
        } else {
            dialog.dismiss()
        }
    }
}
