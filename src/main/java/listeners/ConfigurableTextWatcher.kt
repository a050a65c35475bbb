package listeners

import android.text.Editable
import android.text.TextWatcher
import android.widget.AutoCompleteTextView
import com.lantarix.pivideoplayer.ui.activity.SearchActivity
import app.videolist.SearchDialogFragment

/** Text watcher whose behaviour is selected by [mode]; [target] is the object it acts on. */
class ConfigurableTextWatcher(val target: Any, val mode: Int) : TextWatcher {
    /**
     * Modes 0 to 3 were Material text-field lambdas merged into this class; the app builds only
     * mode 4 (the search screen) and mode 5 (its dialog twin), which act while the text changes.
     */
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        when (mode) {
            // Modes 0–3 ignore this callback. Mode 4 goes to handleChangeE, and any other value,
            // including a negative one, goes to handleChangeF.
            0, 1, 2, 3 -> {}
            4 -> handleChangeE(s, start, before, count)
            else -> handleChangeF(s, start, before, count)
        }
    }

    override fun afterTextChanged(s: Editable) {}

    private fun handleChangeE(s: CharSequence, start: Int, count: Int, after: Int) {
        // The trim drops spaces and control characters, so whitespace alone never counts toward
        // the two characters.
        if (s.toString().trim { it <= ' ' }.length >= 2) {
            val b = target as SearchActivity
            val binding = b.binding
            // Text changes made while the field lacks focus start no search.
            if ((binding.searchInput as AutoCompleteTextView).hasFocus()) {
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
            if ((binding.searchInput as AutoCompleteTextView).hasFocus()) {
                b.performSearch3()
                // We are allowing searching only when 2 or more chars are passed in below set up
            }
        }
    }
}
