/*
 * Runnable that either records damage times for a URI's string key in shared ReplayState or plays
 * a centered circular reveal on a view. run dispatches on kind, and any kind other than 0 and 1
 * takes the reveal path, so a URI built with such a kind fails its View cast.
 */
package app.playback

import android.net.Uri
import android.view.View
import android.view.ViewAnimationUtils
import com.lantarix.pivideoplayer.helpers.ReplayState
import com.lantarix.pivideoplayer.service.AppPlaybackService
import model.TimeRange
import pi.logger.LogHelper

/**
 * kind 0: records a damaged point, kind 1: records damage up to the end,
 * kind 2: plays a circular reveal on a view for [timestampMs] milliseconds.
 */
class DamageReportRunnable private constructor(
    val kind: Int,
    val target: Any,
    val timestampMs: Long,
) : Runnable {

    constructor(uri: Uri, timestampMs: Long, kind: Int) : this(
        kind = kind,
        target = uri,
        timestampMs = timestampMs
    )

    constructor(view: View, durationMs: Long) : this(kind = 2, target = view, timestampMs = durationMs)

    override fun run() {
        when (kind) {
            0 -> {
                // Integer division truncates to whole seconds, so 12,345 ms becomes 12 and the
                // entry is the zero-length range 12..12.
                val timestampSec = timestampMs / 1000
                LogHelper.logInfo(AppPlaybackService.TAG, "damage found at ${timestampSec} ms")
                val key = (target as Uri).toString()
                ReplayState.appendEntries(key, TimeRange(timestampSec, timestampSec))
            }

            1 -> {
                val timestampSec = timestampMs / 1000
                LogHelper.logInfo(AppPlaybackService.TAG, "damaged to the end from ${timestampSec} ms")
                val key = (target as Uri).toString()
                // For the current key the earliest time is kept in lastTime, unless playback is
                // paused, when nothing is stored; for example, lastTime 30 and 12 s gives 12, and
                // a null lastTime gives 12.
                if (key == ReplayState.currentKey) {
                    if (!ReplayState.paused) {
                        ReplayState.lastTime =
                            minOf(ReplayState.lastTime ?: timestampSec, timestampSec)
                    }
                } else if (!ReplayState.seenKeys.contains(key)) {
                    // Keys that are neither current nor already seen keep their earliest time in
                    // pendingCache; seen keys are ignored.
                    val cacheMap = ReplayState.pendingCache
                    cacheMap[key] = minOf(cacheMap[key] ?: timestampSec, timestampSec)
                }
            }

            else -> {
                val view = target as View
                if (view.isAttachedToWindow) {
                    view.visibility = View.VISIBLE

                    val centerX = view.width / 2
                    val centerY = view.height / 2
                    // Using the larger side as the radius from the center reaches the corners: a
                    // 200x100 view gives center 100,50 and radius 200.
                    val maxRadius = maxOf(view.width, view.height).toFloat()

                    val animator = ViewAnimationUtils.createCircularReveal(
                        view, centerX, centerY, 0f, maxRadius
                    )
                    animator.duration = timestampMs
                    animator.start()
                }
            }
        }
    }
}
