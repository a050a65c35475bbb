package analytics

import app.analytics.EventManager
import pip.PipExitReason
import pip.PipSession

/** The picture-in-picture stay in progress, and its analytics. */
object PipAnalytics {

    /** Set when the player enters PiP, cleared by [endSession]. */
    @JvmField var session: PipSession? = null

    /** Logs the end of the open stay, once; does nothing without one. */
    @JvmStatic
    fun endSession(reason: PipExitReason) {
        val ended = session ?: return
        session = null
        EventManager.trackEvent(
            "pip_session_ended",
            mapOf(
                "exit_reason" to reason.value,
                "video_duration" to ended.durationBucket,
                "elapsed_bucket" to ended.elapsedBucket,
            )
        )
    }

    /** Logs an ad that would have shown but was held back because the player is in PiP. */
    @JvmStatic
    fun logAdSuppressed(adPlacement: String, adType: String) {
        EventManager.trackEvent("pip_ad_suppressed", mapOf("ad_placement" to adPlacement, "ad_type" to adType))
    }
}
