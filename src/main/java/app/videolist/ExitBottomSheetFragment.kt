/*
 * Shows an exit bottom sheet whose button and back key dismiss the sheet and finish the host
 * activity, with a banner ad placed in the sheet's frame when an ad manager has been assigned.
 * onCreateView checks three child views by ID and builds the binding from the root, the button and
 * the frame, or throws. onViewCreated wires the button, the ad and back handling from that
 * binding. Back presses use the dialog's OnBackPressedDispatcher when the dialog is a
 * ComponentDialog; otherwise the code logs a warning, reports an exception and falls back to a key
 * listener.
 */
package app.videolist

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.ComponentDialog
import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import bindings.ErrorReporter2
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.ads.BannerRectangularAdManager
import pi.logger.LogHelper
import androidx.viewbinding.ViewBindings
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ExitBottomSheetFragment : BottomSheetDialogFragment() {

    var binding: ErrorReporter2? = null
    /**
     * If this is still null when onViewCreated runs, no ad is shown.
     */
    var adManager: BannerRectangularAdManager? = null
    val logTag = LogHelper.toLogTag("ExitBottomSheetFragment")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.bottom_sheet_exit, container, false)
        // Tracks the ID being checked, so the exception below names the first required view that
        // was absent. The text view is only checked for presence and is not stored in the binding.
        var missingId = 2131362078
        val button = ViewBindings.findChildViewById<Button>(view, 2131362078)
        if (button != null) {
            missingId = 2131362079
            val layout = ViewBindings.findChildViewById<FrameLayout>(view, 2131362079)
            if (layout != null) {
                missingId = 2131362562
                if (ViewBindings.findChildViewById<TextView>(view, 2131362562) != null) {
                    // A root of any other type throws ClassCastException here.
                    val root = view as ConstraintLayout
                    binding = ErrorReporter2(root, button, layout)
                    return root
                }
            }
        }
        // a view the layout has to contain was not found
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding?.let { holder ->
            (holder.button as Button).setOnClickListener {
                dismissSheet()
            }
        }

        binding?.let { holder ->
            val frame = holder.layout as FrameLayout
            adManager?.showIn(frame)
        }

        val d = dialog
        val dialog = d as? ComponentDialog
        if (dialog != null) {
            // route back presses through the dialog's dispatcher
            dialog.onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
                dismissSheet()
            }
        } else {
            LogHelper.logWarning(logTag, "dialog is ${d?.javaClass?.name}, not a ComponentDialog — key-listener fallback")
            LogHelper.reportException(IllegalStateException("ExitBottomSheet dialog is not a ComponentDialog"))
            d?.setOnKeyListener(BackKeyListener(this))
        }
    }

    fun dismissSheet(){
        activity?.apply {
            // After finish(), isFinishing is true, so a second tap or back press does nothing;
            // with no attached activity nothing happens either.
            if (!isFinishing && !isDestroyed) {
                dismiss()
                finish()
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }
}
