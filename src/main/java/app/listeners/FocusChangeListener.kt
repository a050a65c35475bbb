package app.listeners

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import app.videolist.SearchDialogFragment
import com.lantarix.pivideoplayer.ui.activity.SearchActivity

/**
 * One focus listener shared by the search activity ([SearchActivity]) and the search fragment
 * ([SearchDialogFragment]). When focus is gained and the search flag is not set, shows the
 * keyboard; when focus is lost, hides it.
 */
class FocusChangeListener(
    private val target: Any,
    private val kind: Int
) : View.OnFocusChangeListener {

    /**
     * `target` is cast according to `kind`: 0 needs a SearchActivity and any other value a
     * SearchDialogFragment. A mismatched pair throws ClassCastException.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (kind == LAUNCHER_SEARCH) {
            val activity = target as SearchActivity
            if (hasFocus) {
                // While the activity's `searching` flag is set, gaining focus does not open the
                // keyboard.
                if (!activity.searching) activity.showKeyboard()
            } else {
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Hiding uses the search field's window token and passes 0 for no extra flags.
                imm.hideSoftInputFromWindow((activity.binding.searchInput as AutoCompleteTextView).windowToken, 0)
            }
        } else {
            val fragment = target as SearchDialogFragment
            if (hasFocus) {
                // While `searchTriggered` is set, gaining focus does not open the keyboard.
                if (!fragment.searchTriggered) fragment.showKeyboard()
            } else {
                fragment.hideKeyboard()
            }
        }
    }

    /**
     * Only LAUNCHER_SEARCH is defined. Any other kind selects the fragment branch.
     */
    companion object {
        const val LAUNCHER_SEARCH = 0
    }
}
