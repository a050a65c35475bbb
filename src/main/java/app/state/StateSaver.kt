/*
 * Supplies a Bundle through a(), whose contents depend on which constructor built the instance.
 * The activity form yields an empty Bundle, and the registry form yields its string set under
 * classes_to_restore.
 */
package app.state

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import k3.c_2
import k3.d_2

class StateSaver : c_2 {
    @JvmField val kind: Int
    @JvmField val target: Any

    constructor(activity: AppCompatActivity) {
        kind = 0
        target = activity
    }

    // Registers itself with the saved-state registry under the restarter key
    constructor(registry: d_2) {
        // kind and target are set before this is handed to the registry, so a() called back
        // through it finds both initialized.
        kind = 1
        target = LinkedHashSet<String?>()
        registry.c("androidx.savedstate.Restarter", this)
    }

    override fun a(): Bundle {
        if (kind == 0) {
            val bundle = Bundle()
            (target as AppCompatActivity).delegate
            return bundle
        } else {
            val result = Bundle()
            val list = ArrayList<String?>(target as LinkedHashSet<String?>)
            result.putStringArrayList("classes_to_restore", list)
            return result
        }
    }
}
