/*
 * Routes touch events by kind. Three kinds pass a GestureDetector, the view and the event to a
 * static handler on a video, rich media or player view and return its result. Any other kind
 * drives a video player view directly and always consumes the event.
 */
package app.dispatch

/**
 * Touch listener that forwards events on [target], selected by [kind].
 */
class TouchDispatcher(val target: Any, val kind: Int) : android.view.View.OnTouchListener {

    override fun onTouch(v: android.view.View, event: android.view.MotionEvent): Boolean {
        when (kind) {
            0 -> return com.smaato.sdk.video.vast.widget.element.VastElementView.b(
                target as android.view.GestureDetector, v, event
            )
            1 -> return com.smaato.sdk.richmedia.widget.RichMediaWebView.a(
                target as android.view.GestureDetector, v, event
            )
            2 -> return com.smaato.sdk.video.vast.vastplayer.VideoPlayerView.h(
                target as android.view.GestureDetector, v, event
            )
            else -> {
                val tag = com.lantarix.library.ui.PiVideoPlayerView.TAG
                val view = target as com.lantarix.library.ui.PiVideoPlayerView
                // While the player is ready, touches go only to the seek detector; otherwise only
                // the tap detector sees them.
                if (view.playerReady) {
                    view.seekDetector.onTouchEvent(event)
                } else {
                    view.tapDetector.onTouchEvent(event)
                    // On ACTION_UP or ACTION_CANCEL with pipEnabled set, the message overlay and
                    // gesture values are reset and pipEnabled is cleared, so this block runs again
                    // only after pipEnabled is set again.
                    if ((event.action == android.view.MotionEvent.ACTION_UP
                            || event.action == android.view.MotionEvent.ACTION_CANCEL)
                        && view.pipEnabled
                    ) {
                        view.messageView.visibility = android.view.View.INVISIBLE
                        view.seekStartPosition = 0
                        view.volumeLevel = 0
                        view.message = ""
                        view.pipEnabled = false
                        val controlView = view.controlView
                        // Fullscreen is entered only when a control view exists.
                        if (controlView != null) {
                            controlView.g()
                            view.enterFullscreen()
                        }
                        val listener = view.playerGestureListener
                        if (listener != null) {
                            // The gesture listener must be a PlayerActivity; any other listener
                            // type throws ClassCastException here.
                            val activity = listener as com.lantarix.pivideoplayer.ui.activity.PlayerActivity
                            activity.hideBrightnessOverlay()
                            activity.hideProgressOverlay()
                        }
                    }
                }
                // Returning true consumes every event in this branch, so the view's own
                // onTouchEvent is not called for them.
                return true
            }
        }
    }
}
