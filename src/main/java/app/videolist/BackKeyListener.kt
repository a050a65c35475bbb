/*
 * Turns every back key event on the dialog into a dismissSheet call on the fragment and consumes
 * it, while other keys pass through unhandled.
 */
package app.videolist

import android.content.DialogInterface
import android.view.KeyEvent

class BackKeyListener(val fragment: ExitBottomSheetFragment) : DialogInterface.OnKeyListener {

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean = when (keyCode) {
        KeyEvent.KEYCODE_BACK -> {
            fragment.dismissSheet()
            true
        }
        else -> false
    }
}
