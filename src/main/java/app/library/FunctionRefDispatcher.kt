/*
 * Runs one action picked by kind and returns its result, first casting receiver to the type that
 * action needs, so a mismatched receiver throws ClassCastException. Codes 0 and 6 read static
 * state and use the cast only as a type check.
 */
package app.library

import app.wrapper.RateUsConfig
import app.video.data.VideoFileRemover
import java.util.concurrent.atomic.AtomicLong

/**
 * Several function references in one class; [kind] selects the referenced function.
 */
class FunctionRefDispatcher(
    private val kind: Int,
    private val receiver: Any,
) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                receiver as RateUsConfig
                RateUsConfig.getFlag("media_availability_checks_disabled")
            }
            1, 2, 3 -> (receiver as StorageVolumeRegistry).getMountedPaths()
            4, 5 -> (receiver as androidx.activity.A_2).d()
            6 -> {
                receiver as VideoFileRemover
                VideoFileRemover.current != null
            }
            else -> {
                // Reached by every code not listed above, negative codes included.
                val sc = receiver as LibraryScanController
                sc.counters.launches++
                (sc.sequence.value as AtomicLong).incrementAndGet()
            }
        }
    }
}
