/*
 * Handles the closing of the privacy-options consent form: any form error is shown as a short
 * toast, then an info line is logged under the settings fragment's tag.
 */
package app.videolist

import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import pi.logger.LogHelper
import com.google.android.ump.ConsentForm
import com.google.android.ump.FormError

class ConsentDismissListener(
    val activity: FragmentActivity,
    val settingsFragment: SettingsFragment
) : ConsentForm.OnConsentFormDismissedListener {
    override fun onConsentFormDismissed(formError: FormError?) {
        formError?.let {
            Toast.makeText(activity, it.message, Toast.LENGTH_SHORT).show()
        }
        // This runs on every dismissal, including one that reported an error.
        LogHelper.logInfo(
            settingsFragment.logTag,
            "onCompleted() :: The CMP alert was shown successfully."
        )
    }
}
