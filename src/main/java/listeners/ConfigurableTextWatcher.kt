package listeners

import tasks.ViewPostTask
import android.text.Editable
import android.text.TextWatcher
import android.widget.AutoCompleteTextView
import com.google.android.material.textfield.TextInputLayout
import com.lantarix.pivideoplayer.ui.activity.SearchActivity
import app.videolist.SearchDialogFragment

/** Text watcher whose behaviour is selected by [mode]; [target] is the object it acts on. */
class ConfigurableTextWatcher(val target: Any, val mode: Int) : TextWatcher {
    /**
     * Only mode 2 acts before the text changes.
     */
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        when (mode) {
            2 -> handleChangeC(s, start, count, after)
        }
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        when (mode) {
            // Modes 0–3 ignore this callback. Mode 4 goes to handleChangeE, and any other value,
            // including a negative one, goes to handleChangeF.
            0, 1, 2, 3 -> {}
            4 -> handleChangeE(s, start, before, count)
            else -> handleChangeF(s, start, before, count)
        }
    }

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

    private fun handleChangeE(s: CharSequence, start: Int, count: Int, after: Int) {
        // The trim drops spaces and control characters, so whitespace alone never counts toward
        // the two characters.
        if (s.toString().trim { it <= ' ' }.length >= 2) {
            val b = target as SearchActivity
            val binding = b.binding
            // Text changes made while the field lacks focus start no search.
            if ((binding.searchField as AutoCompleteTextView).hasFocus()) {
                b.performSearch2()
                // We are allowing searching only when 2 or more chars are passed in below set up
            }
        }
    }

    private fun handleChangeF(s: CharSequence, start: Int, count: Int, after: Int) {
        if (s.toString().trim { it <= ' ' }.length >= 2) {
            val b = target as SearchDialogFragment
            // binding must be non-null here, or this throws NullPointerException.
            val binding = b.binding!!
            if ((binding.searchField as AutoCompleteTextView).hasFocus()) {
                b.performSearch3()
                // We are allowing searching only when 2 or more chars are passed in below set up
            }
        }
    }
}
