/*
 * Returns one of two values on demand, chosen by the mode fixed at construction: mode 0 returns an
 * analytics sink wrapped in SafeAnalyticsSink, and any other mode returns a Boolean telling
 * whether some app resolves a mailto: SENDTO intent.
 */
package feedback.ui

import app.analytics3.ConfigOwner
import app.analytics3.NoOpAnalyticsSink
import app.analytics3.SafeAnalyticsSink
import android.content.Intent
import android.net.Uri
import com.raltator.sendfeedbacklibrary.ui.activity.SendFeedBackActivity
import app.analytics.FeedbackAnalyticsTracker

internal class ActivityFunction(private val activity: SendFeedBackActivity, private val mode: Int) : () -> Any {
    override fun invoke(): Any = when (mode) {
        0 -> {
            val app = activity.application
            // The real tracker is used only when the application is a ConfigOwner; otherwise the
            // no-op sink is wrapped.
            val tracker = if (app is ConfigOwner) FeedbackAnalyticsTracker else NoOpAnalyticsSink
            SafeAnalyticsSink(tracker)
        }
        else -> {
            // True when some app can handle a plain mailto: intent.
            val probe = Intent(Intent.ACTION_SENDTO).apply { data = Uri.parse("mailto:") }
            probe.resolveActivity(activity.packageManager) != null
        }
    }
}
