package app.playback2

import com.lantarix.pivideoplayer.service.AppPlaybackService
import kotlin.jvm.internal.Lambda
import trackdata.TrackEvent
import tracking.TrackKey
import tracking.TrackRegistry
import tracking.TrackStore

internal class TrackKeyRegistrar(
    @JvmField val service: AppPlaybackService
) : Lambda<Unit>(1), (TrackKey) -> Unit {

    override fun invoke(key: TrackKey) {
        // Registers the key in memory first, then persists an event for it with 0 as its last
        // field.
        TrackRegistry.keys.add(key)
        val application = service.application
        TrackStore.save(application, TrackEvent(key.id, key.path, key.title, 0L))
    }
}
