/*
 * Resolves the resume state for a track transition on the IO dispatcher, then hands it to trVolume
 * back in the caller's context.
 */
package app.playback2

import app.media.tracks.VideoMetaData
import app.playback.TrackTransitionResumeState
import com.lantarix.pivideoplayer.service.AppPlaybackService
import flags.AdsFlags
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pi.logger.LogHelper
import support.SweepResult

internal suspend fun AppPlaybackService.resolveTrackTransition(
    trVolume: SweepResult,
    vmData: String,
    itemIndex: Long,
    totalItems: Long,
    request: VideoMetaData
) {
    try {
        val resumeState: TrackTransitionResumeState = withContext(Dispatchers.IO) {
            resolveTrackTransitionResumeState(vmData, itemIndex, totalItems, request)
        }
        trVolume.invoke(resumeState)
    } catch (e: Throwable) {
        // Cancellation is rethrown so the coroutine still stops; any other failure is logged and
        // reported, and trVolume is then never invoked.
        if (e is CancellationException) {
            throw e
        }
        LogHelper.error(AppPlaybackService.TAG, "onResolveTrackTransitionResumeState failed", e)
        AdsFlags.report(e)
    }
}
