package app.common

import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import app.analytics.EventManager
import app.pip.PipEndEvent
import app.pip.PipSessionState
import java.lang.reflect.InvocationTargetException

object AppUtilsPipSession {
    /**
     * The session endPipSession closes. It is null when none is open, and endPipSession sets it
     * back to null after logging.
     */
    @JvmField
    @Volatile
    var pipSession: PipSessionState? = null

    @JvmStatic
    fun endPipSession(endEvent: PipEndEvent) {
        val session = pipSession
        // Repeat calls are no-ops once ended is set or the field is cleared.
        if (session == null || session.ended) return
        // A non-zero resumedAt means the session is still running, so the time since then is added
        // before the duration is bucketed.
        if (session.resumedAt > 0L) {
            val now = SystemClock.elapsedRealtime()
            session.elapsedMs += (now - session.resumedAt)
            session.resumedAt = 0L
        }
        session.ended = true
        val endReason = endEvent.reason
        val duration = session.elapsedMs
        // Lower bounds are inclusive: 29999 ms is "0-30s", 30000 ms is "30s-2m", and 1800000 ms is
        // "30m+".
        val bucket = when {
            duration < 30000L -> "0-30s"
            duration < 120000L -> "30s-2m"
            duration < 300000L -> "2-5m"
            duration < 900000L -> "5-15m"
            duration < 1800000L -> "15-30m"
            else -> "30m+"
        }
        EventManager.trackEvent(
            "pip_session_ended",
            mapOf("end_reason" to endReason, "session_duration_bucket" to bucket)
        )
        pipSession = null
    }

}
