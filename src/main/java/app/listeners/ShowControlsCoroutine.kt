package app.listeners

import android.os.Build
import android.view.View
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity

/**
 * Unless the codec state reports the current video as unsupported, seeks to [millis] and starts
 * playback, then auto-shows the controls overlay with a 5-second auto-hide timer.
 *
 * @param autoPlay whether the controls overlay may be shown
 */
fun PlayerActivity.showControlsCoroutine(millis: Long, autoPlay: Boolean) {

    if (!unsupportedCodecState.isUnsupported(currentMediaUri())) {
        run {
            playerController?.seekTo(currentWindow, millis)
            playerController?.play()
        }

        if (autoPlay) {
            // Example: a saved position of 3000 ms shows no overlay, and 6000 ms shows it. The SDK
            // check comes first, so `isInPictureInPictureMode` (API 24+) is never read on older
            // versions.
            if (millis > 5000 && (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !isInPictureInPictureMode)) {
                binding.promptLayout.visibility = View.VISIBLE
                // The hide runnable is posted only when the overlay was made visible here.
                handler.postDelayed(hidePromptRunnable, 5000) // Auto hiding controllerView after 5 seconds
            }
        }
    }
}
