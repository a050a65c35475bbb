/*
 * Callback for SearchActivity. Kind 0 truncates the numeric result to an Int and uses it for the
 * action mode title. Other kinds ignore the result and show a short toast.
 */
package app.listeners

import android.widget.Toast
import com.lantarix.pivideoplayer.ui.activity.SearchActivity

class SearchResultFunction(val activity: SearchActivity, val kind: Int) : (Any?) -> Unit {
    override fun invoke(result: Any?){
        when (kind) {
            0 -> { activity.updateActionModeTitle((result as Number).toInt()) }
            else -> { Toast.makeText(activity, 2131886220, Toast.LENGTH_SHORT).show() }
        }
    }
}
