/*
 * Handles the submit tap on the rate prompt: five stars go to the app's store listing and lower
 * ratings go to the feedback screen, then the result goes to analytics. The submitted Ref blocks
 * repeat submits, and has_user_rated is read before and set after, so only first ratings get the
 * extra events.
 */
package com.lantarix.pivideoplayer.helpers

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.support.v4.media.session.PrefsHolder
import android.view.View
import android.widget.TextView
import android.widget.Toast
import app.analytics.EventManager as EventManagerCompat
import androidx.appcompat.app.AlertDialog
import binding.RateUsDialogBinding
import com.lantarix.pivideoplayer.helpers.ExceptionLogger
import app.media4.VideoUtils
import kotlin.jvm.internal.Ref

class RateUsClickListener(
    private val rating: Ref.IntRef, private val submitted: Ref.BooleanRef,
    private val binding: RateUsDialogBinding, private val activity: Activity,
    private val source: String, private val ratingValue: Int?, private val dialog: AlertDialog
) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        // rating == 0: no star was selected, so nothing is submitted.
        // submitted: a second tap must not fire the redirect and the
        // analytics events again.
        if (rating.element == 0 || submitted.element) return
        // The flag and the button are set before any redirect starts, so taps that arrive while
        // the store opens return early.
        submitted.element = true
        (binding.rateButton as TextView).isEnabled = false
        val stars = rating.element.toFloat()
        // Read before it is set to true below, so the events describe the state before this
        // submit.
        val hasUserRated = PrefsHolder.store.preferences.getBoolean("has_user_rated", false)
        // Only a 5-star rating goes to the store; anything lower goes to feedback.
        val toStore = rating.element == 5
        val destination = if (toStore) "store" else "feedback"
        val redirectResult: String?
        if (toStore) {
            Toast.makeText(activity, 2131886603, Toast.LENGTH_LONG).show()
            val packageName = activity.applicationContext.packageName
            val storeIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            // Pinned to the store app; if that app is absent, startActivity throws
            // ActivityNotFoundException and the https listing is tried instead.
            storeIntent.setPackage("com.android.vending")
            // NO_HISTORY keeps the store page off the back stack once the user leaves it;
            // MULTIPLE_TASK with NEW_DOCUMENT opens it in its own task.
            storeIntent.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT
            )
            redirectResult = try {
                activity.startActivity(storeIntent)
                "play_store"
            } catch (anfe: ActivityNotFoundException) {
                // No Play Store / market:// handler. Fall back to the https URL,
                // which any browser handles — never crash the app here.
                try {
                    activity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                        )
                    )
                    "web_fallback"
                } catch (offline: ActivityNotFoundException) {
                    // No browser either — log, don't crash.
                    ExceptionLogger.logNonFatal(
                        IllegalStateException(
                            "Rate-us store redirect: no Play app and no browser",
                            offline,
                        )
                    )
                    "none"
                }
            }
        } else {
            redirectResult = null
        }
        // Sent on both paths: for example, 4 stars gives destination "feedback" with a null
        // redirect result, while 5 stars gives "store" plus the redirect outcome.
        EventManagerCompat.trackRatePromptResponse(
            source, ratingValue, destination, stars, hasUserRated,
            VideoUtils.isNetworkConnected(activity),
            VideoUtils.isInstalledFromPlayStore(activity),
            redirectResult
        )
        // Only a first rating logs app_rating and the 1- or 5-star events; later submits send only
        // the response event above.
        if (!hasUserRated) {
            val props = LinkedHashMap<String, String>()
            props["rating"] = stars.toString()
            EventManagerCompat.trackEvent("app_rating", props)
            if (stars == 5F) {
                EventManagerCompat.logEvent("rated_5_in_app_rating", emptyMap())
            } else if (stars == 1F) {
                EventManagerCompat.logEvent("rated_1_in_app_rating", emptyMap())
            }
        }
        PrefsHolder.store.putBoolean("has_user_rated", true)
        dialog.dismiss()
        // Runs after dismiss; the feedback source is "rate_prompt_auto" only when source is
        // exactly "auto", and any other value maps to the nav drawer label.
        if (!toStore) {
            FeedbackNavigation.launchFeedback(
                activity,
                if (source == "auto") "rate_prompt_auto" else "rate_prompt_nav_drawer"
            )
        }
    }
}
