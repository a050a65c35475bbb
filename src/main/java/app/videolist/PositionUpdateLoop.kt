package app.videolist

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// Refreshes the banner's position text once per second while the scope is active.
internal suspend fun CoroutineScope.runPositionUpdateLoop(fragment: BackgroundPlaybackBannerFragment) {
    // Ends when the scope is cancelled. delay() also throws on cancellation, so a pending wait
    // ends at once.
    while (isActive) {
        fragment.updatePosition()
        delay(1000L)
    }
}
