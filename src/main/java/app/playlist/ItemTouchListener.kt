package app.playlist

import android.view.MotionEvent
import android.view.View
import holders.PlaylistViewHolder

// Reads the action but never consumes the touch event.
class ItemTouchListener(
    val adapter: PlaylistAdapter,
    val holder: PlaylistViewHolder
) : View.OnTouchListener {

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        val action = motionEvent.actionMasked
        // Returning false leaves the event to the view's own touch handling.
        return false
    }
}
