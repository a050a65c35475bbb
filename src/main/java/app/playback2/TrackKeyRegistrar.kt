package app.playback2

import com.lantarix.pivideoplayer.service.AppPlaybackService
import entity.VideoInfo
import repository.PlaybackPositionRepository
import app.stats.TrackInfo
import app.stats.TrackRegistry
import kotlin.jvm.internal.Lambda

class TrackKeyRegistrar(
    @JvmField val service: AppPlaybackService
) : Lambda<Unit>(1), (TrackInfo) -> Unit {

    override fun invoke(key: TrackInfo) {
        // Registers the video in memory first, then stores 0 as its resume position, so it does
        // not resume into the damage.
        TrackRegistry.tracks.add(key)
        val application = service.application
        PlaybackPositionRepository.save(application, VideoInfo(0L, key.title, key.duration, key.fileSize, 0L))
    }
}
