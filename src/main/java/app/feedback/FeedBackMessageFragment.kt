/*
 * Shows the free-text step of the feedback flow as an alert dialog with one input field. The
 * dialog shares SendFeedBackViewModel with its activity. Its buttons are handled by
 * FeedBackMessageClickListener, which reads etMessage and mActivityViewModel from this fragment,
 * so both must be set in onCreateDialog before a click. onResume reports each newly shown message
 * to the presenter once, and a cancel resets the shared state.
 */
package app.feedback

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.feedback.model.ScreenState
import app.feedback.util.StringResolver
import app.feedback2.SendFeedBackViewModel
import com.raltator.sendfeedbacklibrary.R
import com.raltator.sendfeedbacklibrary.ui.activity.SendFeedBackActivity

class FeedBackMessageFragment : DialogFragment() {

    var title: String? = null
    lateinit var etMessage: EditText

    lateinit var mActivityViewModel: SendFeedBackViewModel

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The view model is scoped to the activity, so both feedback fragments and the activity
        // see the same state object.
        mActivityViewModel =
            ViewModelProvider(activity!!).get(SendFeedBackViewModel::class.java)

        // Without arguments, a default dialog is returned instead of the input dialog.
        val args = arguments ?: return super.onCreateDialog(savedInstanceState)
        val title = args.getString("title")

        // Title and hint are each passed through StringResolver with a resource name from the
        // arguments and the literal text; a missing literal leaves them null.
        this.title = title?.let { StringResolver.resolve(context!!, args.getString("titleResName"), it) }

        val hintText = args.getString("hintText")

        val hint = hintText?.let {
            StringResolver.resolve(context!!, args.getString("hintResName"), it)
        }
        val inflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The view is inflated with no parent because the AlertDialog attaches it through setView.
        val viewInflated: View = inflater.inflate(R.layout.input_dialog_layout, null)
        etMessage = viewInflated.findViewById<EditText>(R.id.et_message)!!
        etMessage.hint = hint

        val builder = AlertDialog.Builder(context!!)
                .setTitle(this.title)
                .setView(viewInflated)

                .setNegativeButton(android.R.string.cancel, FeedBackMessageClickListener(this, 0))
                .setPositiveButton(android.R.string.ok, FeedBackMessageClickListener(this, 1))

        builder.setCancelable(false)

        return builder.create().apply {
            // Touches outside the dialog do not dismiss it.
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onResume() {
        super.onResume()
        // Notify the presenter once for each newly shown message state.
        (activity as? SendFeedBackActivity)?.let { activity ->
            val viewModel = mActivityViewModel
            val state = viewModel.state
            // renderedGeneration records which messageShownCount was last reported. For example, a
            // count of 2 with 1 rendered triggers one report and sets rendered to 2, so a later
            // resume finds 2 < 2 false and does not repeat it.
            val needsRender = state.screenState == ScreenState.MESSAGE_SHOWN &&
                    state.renderedGeneration < state.messageShownCount
            if (needsRender) {
                state.renderedGeneration = state.messageShownCount
                viewModel.notifyStateChanged()
                val optionRef = state.l1Option
                if (optionRef != null) {
                    // A null source is passed as an empty string; without an l1Option the
                    // presenter is not called, though the generation is still marked rendered.
                    activity.presenter.onMessageShown(state.source.orEmpty(), optionRef, state.l2Option)
                }
            }
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        val activityViewModel = mActivityViewModel
        // The shared state is reset first, and observers are notified afterwards.
        activityViewModel.state.cancel()
        mActivityViewModel.notifyStateChanged()
    }
}
