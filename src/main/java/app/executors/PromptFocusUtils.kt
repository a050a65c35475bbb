/*
 * Decides whether the rate prompt may appear and builds the five-star rating dialog.
 * shouldShowRatePrompt reads stored counters and remote config to decide timing. showRatePrompt
 * inflates and binds the dialog, and wires the star, submit and cancel listeners around one shared
 * rating holder. updateRatingViews redraws the dialog from that holder, both once before showing
 * and from the listeners. promptActivityRef is set only after the dialog is shown, and it makes a
 * second call for the same activity return early.
 */
package app.executors

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.media.session.PrefsHolder
import android.util.Log
import android.util.SparseArray
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.analytics.EventManager
import binding.RateUsDialogBinding
import com.lantarix.pivideoplayer.ads.AppOpenAdHelper
import com.lantarix.pivideoplayer.helpers.AutoShowDecision
import com.lantarix.pivideoplayer.helpers.CounterClickListener
import com.lantarix.pivideoplayer.helpers.PromptDismissListener
import com.lantarix.pivideoplayer.helpers.MigrationResult
import com.lantarix.pivideoplayer.helpers.RateUsCancelListener
import com.lantarix.pivideoplayer.helpers.RateUsClickListener
import app.wrapper.RateUsConfig as RemoteConfig
import kotlin.jvm.internal.Ref
import app.media4.VideoUtils
import state.PipState
import androidx.appcompat.app.AlertDialog
import androidx.viewbinding.ViewBindings
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.LinkedHashMap

/**
 * The rate prompt: when it may show, the five-star dialog, its redraw. The library helpers that
 * stood here are in PromptFocusUtilsSdkInternals (left out of the build).
 */
abstract class PromptFocusUtils {

    companion object {

        /**
         * Holds the activity that last showed the prompt, weakly, so a finished activity can still
         * be garbage collected.
         */
        @JvmField
        var promptActivityRef: WeakReference<Activity>? = null

        /**
         * Returns only the show flag of the decision; the next trigger time and the count computed
         * in the decision are not written back by this method.
         */
        @JvmStatic
        fun shouldShowRatePrompt(activity: Activity): Boolean {
            val hasUserRated: Boolean = PrefsHolder.store.preferences.getBoolean("has_user_rated", false)
            val rateTriggered: Boolean = PrefsHolder.store.preferences.getBoolean("rate_us_triggered_once", false)
            var n = PrefsHolder.store.preferences.getInt("rate_us_prompt_count", 0)
            var next: Long = PrefsHolder.store.preferences.getLong("rate_us_next_trigger_sec", 0L)
            val nowSec = VideoUtils.currentTimeSec
            var baseTriggerSec = RemoteConfig.getInt("rate_us_trigger_time_sec")
            // Counts as online only when an active network exists and reports itself connected; a
            // null network gives false.
            val isInternetAvailable = (activity.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
            val isPromptBlocked = PipState.inPip.value == true
            val adState = AppOpenAdHelper.adManager
            val isAdActive = adState.loading || adState.showing || adState.shown

            // Being offline, in picture-in-picture, or having an app-open ad loading, showing or
            // already shown each blocks the prompt before any timing is checked.
            if (!isInternetAvailable || isPromptBlocked || isAdActive) {
                return false
            }
            // A prompt triggered before without a stored count restarts the schedule
            val migration = if (rateTriggered && n <= 0) {
                // For example, with the config at 0 and nowSec 5000, the restart sets next to
                // 5900, so the check below is not met until 900 seconds later.
                MigrationResult((if (baseTriggerSec > 0) baseTriggerSec else 900) + nowSec)
            } else null
            if (migration != null) {
                n = 1
            }
            if (migration != null) {
                next = migration.nextTriggerSec
            }
            // The default decision keeps the stored schedule and does not show; it is replaced
            // only when every condition below holds.
            var decision = AutoShowDecision(next, n, false)
            // At most three prompts are counted, and none are counted once the user has rated.
            if (!hasUserRated && n < 3) {
                if (baseTriggerSec <= 0) {
                    baseTriggerSec = 900
                }
                // With no stored time, the config delay itself is the threshold, so with nowSec
                // 1000 and base 900 the prompt shows; a stored next of 1500 would hold it back.
                if (nowSec >= (if (next <= 0L) baseTriggerSec.toLong() else next)) {
                    decision = AutoShowDecision(nowSec + baseTriggerSec, n + 1, true)
                }
            }
            return decision.show
        }

        @JvmStatic
        fun showRatePrompt(
            activity: Activity,
            source: String,
            attemptNumber: Int?
        ): Boolean {
            // Returns false for a finishing activity, and when the prompt has already been shown
            // from this same activity.
            if (activity.isFinishing || promptActivityRef?.get() == activity) return false

            val view = activity.layoutInflater.inflate(2131558455, null, false)

            // Gives each failed lookup one failure, an exception naming the missing view's
            // resource.
            fun missingView(id: Int): Nothing =
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

            // The results of this lookup and of two others are unused; they only make a missing
            // view throw here rather than later.
            ViewBindings.findChildViewById<View>(view, 2131362042) as ImageView? ?: missingView(2131362042)
            ViewBindings.findChildViewById<View>(view, 2131362043) as TextView? ?: missingView(2131362043)
            ViewBindings.findChildViewById<View>(view, 2131362045) as TextView? ?: missingView(2131362045)
            val rateButton = ViewBindings.findChildViewById<View>(view, 2131362397) as TextView? ?: missingView(2131362397)
            val star1 = ViewBindings.findChildViewById<View>(view, 2131362504) as ImageView? ?: missingView(2131362504)
            val star2 = ViewBindings.findChildViewById<View>(view, 2131362505) as ImageView? ?: missingView(2131362505)
            val star3 = ViewBindings.findChildViewById<View>(view, 2131362506) as ImageView? ?: missingView(2131362506)
            val star4 = ViewBindings.findChildViewById<View>(view, 2131362507) as ImageView? ?: missingView(2131362507)
            val star5 = ViewBindings.findChildViewById<View>(view, 2131362508) as ImageView? ?: missingView(2131362508)
            val starLayout1 = ViewBindings.findChildViewById<View>(view, 2131362509) as LinearLayout? ?: missingView(2131362509)
            val starLayout2 = ViewBindings.findChildViewById<View>(view, 2131362510) as LinearLayout? ?: missingView(2131362510)
            val starLayout3 = ViewBindings.findChildViewById<View>(view, 2131362511) as LinearLayout? ?: missingView(2131362511)
            val starLayout4 = ViewBindings.findChildViewById<View>(view, 2131362512) as LinearLayout? ?: missingView(2131362512)
            val starLayout5 = ViewBindings.findChildViewById<View>(view, 2131362513) as LinearLayout? ?: missingView(2131362513)
            val starLabel1 = ViewBindings.findChildViewById<View>(view, 2131362514) as TextView? ?: missingView(2131362514)
            val starLabel2 = ViewBindings.findChildViewById<View>(view, 2131362515) as TextView? ?: missingView(2131362515)
            val starLabel3 = ViewBindings.findChildViewById<View>(view, 2131362516) as TextView? ?: missingView(2131362516)
            val starLabel4 = ViewBindings.findChildViewById<View>(view, 2131362517) as TextView? ?: missingView(2131362517)
            val starLabel5 = ViewBindings.findChildViewById<View>(view, 2131362518) as TextView? ?: missingView(2131362518)
            ViewBindings.findChildViewById<View>(view, 2131362519) as LinearLayout? ?: missingView(2131362519)

            // The inflated root is cast to ConstraintLayout; a different root type would throw
            // ClassCastException here.
            val root = view as ConstraintLayout
            val binding = RateUsDialogBinding(
                root,
                rateButton,
                star1,
                star2,
                star3,
                star4,
                star5,
                starLayout1,
                starLayout2,
                starLayout3,
                starLayout4,
                starLayout5,
                starLabel1,
                starLabel2,
                starLabel3,
                starLabel4,
                starLabel5
            )

            val dialogBuilder = AlertDialog.Builder(activity).setView(root)
            // A cancelable dialog lets back or an outside touch cancel it, which reaches the
            // cancel listener set below.
            dialogBuilder.setCancelable(true)
            val dialog = dialogBuilder.create()

            val enabledColor = activity.getColor(2131099740)
            val disabledColor = activity.getColor(2131099741)
            val secondaryTextColor = activity.getColor(2131099940)
            val starIcons = listOf(star1, star2, star3, star4, star5)
            val labelViews = listOf(starLabel1, starLabel2, starLabel3, starLabel4, starLabel5)
            val starClickableViews = listOf(starLayout1, starLayout2, starLayout3, starLayout4, starLayout5)

            // The selected rating is shared by reference. Star clicks write it, and the submit and
            // cancel listeners and the redraw read it. It starts at 0, meaning no star chosen.
            val ratingCheckedState = Ref.IntRef()
            val hasClickedSubmit = Ref.BooleanRef()

            // Each star row gets its own zero-based index, so its listener can turn that position
            // into a rating.
            starClickableViews.forEachIndexed { index, starLayout ->
                starLayout.setOnClickListener(
                    CounterClickListener(
                        ratingCheckedState,
                        index,
                        starIcons,
                        labelViews,
                        binding,
                        activity,
                        enabledColor,
                        disabledColor,
                        secondaryTextColor
                    )
                )
            }

            (binding.rateButton as TextView).setOnClickListener(
                RateUsClickListener(
                    ratingCheckedState,
                    hasClickedSubmit,
                    binding,
                    activity,
                    source,
                    attemptNumber,
                    dialog
                )
            )

            // Cancel gets the source, the attempt number and the current rating. Dismiss is called
            // for every way the dialog closes.
            dialog.setOnCancelListener(RateUsCancelListener(source, attemptNumber, ratingCheckedState, activity))
            dialog.setOnDismissListener(PromptDismissListener(activity))

            // Draws the unrated state before showing: all stars disabled, no label highlighted,
            // submit button off.
            updateRatingViews(
                starIcons,
                labelViews,
                binding,
                ratingCheckedState,
                activity,
                enabledColor,
                disabledColor,
                secondaryTextColor
            )

            // A BadTokenException from show, thrown when the activity's window can no longer host
            // a dialog, ends in false without setting the reference or logging the event.
            return try {
                dialog.show()
                // Setting the reference only after a successful show lets a failed attempt be
                // retried for the same activity.
                promptActivityRef = WeakReference(activity)

                val internetAvailable = (activity.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
                // A LinkedHashMap keeps the parameters in the order they are added.
                val eventParams: MutableMap<String, String> = LinkedHashMap<String, String>()
                eventParams["source"] = source
                // auto_attempt is sent only for calls that pass an attempt number; a null number
                // leaves the key out.
                if (attemptNumber != null) {
                    eventParams["auto_attempt"] = attemptNumber.toString()
                }
                eventParams["is_internet_available"] = internetAvailable.toString()
                EventManager.trackLinkedEvent("rate_prompt_shown", eventParams)

                true
            } catch (e: WindowManager.BadTokenException) {
                false
            }
        }

        /**
         * Both lists are typed as Any and cast per item, so each element must be an ImageView or a
         * TextView respectively, or the cast throws.
         */
        @JvmStatic
        fun updateRatingViews(
            ratingIcons: List<Any>,
            ratingLabels: List<Any>,
            binding: RateUsDialogBinding,
            checkedState: Ref.IntRef,
            activity: Activity,
            enabledColor: Int,
            disabledColor: Int,
            secondaryColor: Int
        ) {
            // Stars below the rating are lit: with a rating of 3, indices 0 to 2 are enabled and 3
            // and 4 disabled.
            for ((index, icon) in ratingIcons.withIndex()) {
                (icon as ImageView).imageTintList = ColorStateList.valueOf(
                    if (index < checkedState.element) enabledColor else disabledColor
                )
            }

            // Only the label of the chosen star is highlighted, index 2 for a rating of 3; a
            // rating of 0 points at index -1, so no label changes.
            for ((index, label) in ratingLabels.withIndex()) {
                (label as TextView).setTextColor(
                    if (index == checkedState.element - 1) enabledColor else secondaryColor
                )
            }

            val rateButton = binding.rateButton as TextView
            // Submit stays disabled until a star is chosen.
            rateButton.isEnabled = checkedState.element > 0
            // A rating of 5 selects one button text and any other rating the other, so the text
            // changes only when going to or from five stars.
            rateButton.text = activity.getString(
                if (checkedState.element == 5) 2131886602 else 2131886596
            )
        }
    }
}
