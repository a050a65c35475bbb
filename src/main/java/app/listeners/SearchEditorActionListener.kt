/*
 * Starts a search when the keyboard's search action fires on non-empty input. Kind 0 searches in
 * SearchActivity and other kinds in SearchDialogFragment.
 */
package app.listeners

import android.text.TextUtils
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import app.videolist.SearchDialogFragment
import com.lantarix.pivideoplayer.ui.activity.SearchActivity

class SearchEditorActionListener(val target: Any, val kind: Int) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean{
        when (kind) {
            // Focus is cleared before searching. Any other action or empty text does nothing. The
            // listener always returns false, so the action is never marked as consumed.
            0 -> { val search = target as SearchActivity; if (actionId == EditorInfo.IME_ACTION_SEARCH) { if (!TextUtils.isEmpty(search.binding.searchInput.text.toString())) { search.binding.searchInput.clearFocus(); search.performSearch2() } }; return false }
            else -> { val dialog = target as SearchDialogFragment; if (actionId == EditorInfo.IME_ACTION_SEARCH) { if (!TextUtils.isEmpty(dialog.binding!!.searchInput.text.toString())) { dialog.binding!!.searchInput.clearFocus(); dialog.performSearch3() } }; return false }
        }
    }
}
