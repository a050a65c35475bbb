/*
 * Works out the same rate-us due decision as the home action, using the stored rated flag, prompt
 * count and next trigger time. When the prompt is due, it only tracks the event with the count the
 * prompt would reach. Nothing is shown and no preference is written, so repeated calls while the
 * stored values stay the same report the same count.
 */
package app.listeners

import android.support.v4.media.session.PrefsHolder
import app.analytics.EventManager
import app.wrapper.RateUsConfig
import app.media4.VideoUtils
import com.lantarix.pivideoplayer.helpers.AutoShowDecision
import com.lantarix.pivideoplayer.ui.activity.HomeActivity
import kotlin.jvm.internal.Lambda

/**
 * Reports the update nudge when the rate-us prompt would be due.
 */
class RateUsPromptCheck(arity: Int) : Lambda<Unit>(arity), () -> Unit {

    override operator fun invoke() {
        val delaySec = RateUsConfig.getInt("rate_us_trigger_time_sec")
        HomeActivity.scheduleRateUsPrompt(delaySec)

        val prefs = PrefsHolder.store.prefs
        val alreadyRated = prefs.getBoolean("has_user_rated", false)
        val promptCount = prefs.getInt("rate_us_prompt_count", 0)
        val nextTrigger = prefs.getLong("rate_us_next_trigger_sec", 0L)
        val now = VideoUtils.currentTimeSec
        val decision = if (alreadyRated || promptCount >= 3) {
            AutoShowDecision(nextTrigger, promptCount, false)
        } else {
            // A delay of zero or less falls back to 900 seconds. With promptCount 1 and a due time
            // the event reports 2, and a count of 3 or more never reports.
            val effectiveDelay = if (delaySec <= 0) 15 * 60 else delaySec
            val seed = if (nextTrigger <= 0) effectiveDelay.toLong() else nextTrigger
            if (now < seed) {
                AutoShowDecision(nextTrigger, promptCount, false)
            } else {
                AutoShowDecision(now + effectiveDelay, promptCount + 1, true)
            }
        }

        if (decision.show) {
            EventManager.trackRateUsPrompt(decision.newPromptCount, "update_nudge_shown")
        }
    }
}
