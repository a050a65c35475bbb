package listeners

// Decompiled Material text-field internals (end icon, dropdown, counter, password toggle) that R8
// merged into ConfigurableTextWatcher as modes 0-3; moved here verbatim so ConfigurableTextWatcher
// keeps only the app's modes. Stays excluded.
import tasks.ViewPostTask
import android.text.Editable
import android.text.TextWatcher
import com.google.android.material.textfield.TextInputLayout

internal class ConfigurableTextWatcherSdkInternals(val target: Any, val mode: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        when (mode) {
            2 -> handleChangeC(s, start, count, after)
        }
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        when (mode) {
            // Only modes 0, 1 and 3 act after the change. Other modes do nothing here.
            0 -> handleChangeA(s)
            1 -> handleChangeB(s)
            3 -> handleChangeD(s)
        }
    }

    private fun handleChangeA(s: Editable) {
        val b = target as TextIconAnimator
        // Each branch cancels the opposite animator before starting its own, so show and hide
        // never run together. The show is skipped while the owner is suppressed, but the hide on
        // empty text always runs.
        if (s.isNotEmpty()) {
            if (!b.owner.isSuppressed()) {
                b.hideAnimator.cancel()
                b.showAnimator.start()
            }
        } else {
            b.showAnimator.cancel()
            b.hideAnimator.start()
        }
    }

    private fun handleChangeB(s: Editable) {
        val b = target as DropdownIconDelegate
        val view = DropdownIconDelegate.resolveEditView(b, b.textInputLayout.editText)
        // The task is posted to the view's queue, not run inline during the text callback.
        view.post(ViewPostTask(this, view, false, 4))
    }

    private fun handleChangeD(s: Editable) {
        val b = target as TextInputLayout
        b.r(!b.q0, false)
        if (b.f) {
            b.m(s.length)
        }
    }

    private fun handleChangeC(s: CharSequence, start: Int, count: Int, after: Int) {
        val b = target as SweepStatus
        // This runs before the edit is applied.
        b.toggleView.isChecked = !SweepStatus.shouldUncheck(b)
    }

}
