/*
 * Shows a single-choice list of feedback options read from the fragment arguments, with a negative
 * button that either cancels the state or closes the activity. Option titles are built in list
 * order, so a chosen index lines up with feedbackOptionList. The negative button and a cancel both
 * branch on the showBackButton argument and differ only in the close reason tracked. TAG is the
 * back stack name that the message dialog's listener pops.
 */
package app.feedback

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.feedback.util.StringResolver
import app.feedback2.SendFeedBackViewModel
import app.listeners.DialogClickListener
import com.raltator.sendfeedbacklibrary.R
import com.raltator.sendfeedbacklibrary.data.local.FeedBackOption
import com.raltator.sendfeedbacklibrary.ui.activity.SendFeedBackActivity
import pi.logger.LogHelper

class FeedBackOptionsFragment : DialogFragment() {

    lateinit var feedbackOptionList: ArrayList<FeedBackOption>

    lateinit var mActivityViewModel: SendFeedBackViewModel

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        mActivityViewModel =
            ViewModelProvider(activity!!).get(SendFeedBackViewModel::class.java)

        val args = arguments ?: return super.onCreateDialog(savedInstanceState)
        // A missing options list makes this cast throw, since null cannot be cast to a non-null
        // ArrayList.
        feedbackOptionList = args.getParcelableArrayList<FeedBackOption>("feedBackOptions") as ArrayList<FeedBackOption>
        val title = args.getString("title")
        val titleResName = args.getString("titleResName")
        val showBackButton = args.getBoolean("showBackButton")

        val displayTitle = title?.let { StringResolver.resolve(context!!, titleResName, it) }

        // Each option gets one title, in the same order, resolved through StringResolver from the
        // option's resource name and literal title.
        val titles = buildList {
            feedbackOptionList.forEach { option ->
                add(StringResolver.resolve(context!!, option.titleResName, option.title))
            }
        }.toTypedArray()
        // The label depends on showBackButton: the back text when it is set, the platform cancel
        // label otherwise.
        val negativeButtonText = if (showBackButton) {
            R.string.back_button_text
        } else {
            android.R.string.cancel
        }

        val builder = AlertDialog.Builder(context!!)
            .setTitle(displayTitle)

        // Single-choice list of the options with nothing checked.
        // -1 leaves no item checked.
        builder.setSingleChoiceItems(titles, -1, DialogClickListener(this, 4))

        val negativeBuilder = builder
            .setNegativeButton(negativeButtonText, FeedBackOptionsClickListener(showBackButton, this))

        negativeBuilder.setCancelable(false)
        return negativeBuilder.create().apply {
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        // arguments!! throws if the fragment has no arguments.
        val showBackButton = arguments!!.getBoolean("showBackButton")
        // Follows the same split as FeedBackOptionsClickListener, but the close is tracked as
        // back_button instead of cancel_button.
        if (showBackButton) {
            val activityViewModel = mActivityViewModel
            activityViewModel.state.cancel()
            mActivityViewModel.notifyStateChanged()
            return
        }
        // Cancel closes the activity.
        val activity = activity as? SendFeedBackActivity
        activity?.let {
            it.trackClose("back_button")
            it.finish()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Only defers to DialogFragment and adds no handling of its own.
        super.onDismiss(dialog)
    }

    companion object {

        /**
         * FeedBackMessageClickListener uses this as a back stack name in its inclusive pops.
         */
        val TAG: String = LogHelper.toLogTag("FeedBackOptionsFragment")
    }
}
