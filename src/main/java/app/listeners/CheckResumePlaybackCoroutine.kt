package app.listeners

import repository.PlaybackPositionRepository
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pi.logger.LogHelper

/**
 * Looks up the saved position of the current video and resumes playback from it on the
 * main thread.
 *
 * @param autoPlay whether the controls overlay may be shown after resuming
 */
suspend fun PlayerActivity.checkAndResumePlayback(autoPlay: Boolean) {

    // Guard: currentWindow must be a valid index into videoList
    if (currentWindow >= videoList.size) {
        // Both values go into the log so the out-of-range case can be traced.
        val error = "currentWindow = $currentWindow & videoList.size = ${videoList.size}"
        LogHelper.logError(PlayerActivity.TAG, "Error inside checkAndResumePlayback(): $error")
        LogHelper.recordException(Exception("PlayerActivity: currentWindow >= videoList.size"))
        // The status sweep touches the activity, so it runs on the main thread. Returning here
        // means playback is not resumed.
        withContext(Dispatchers.Main) { hideLoading() }
        return
    }

    // Resume from the saved position of the current video
    val application = application
    // The index is checked against the list size just above. The lookup runs on the caller's
    // dispatcher, before the switch to Main.
    val currentVideo = videoList[currentWindow]
    // The position is keyed by title, duration and size, so the same file under another title is
    // looked up separately.
    val savedPosition = PlaybackPositionRepository.getSavedPosition(application, currentVideo.title, currentVideo.duration, currentVideo.size)

    // Seeking, playing and showing views must happen on the main thread.
    withContext(Dispatchers.Main) { showControlsCoroutine(savedPosition, autoPlay) }
}
