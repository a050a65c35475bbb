/*
 * Forwards the consent form's dismissal to the listener's handleConsentResult, passing the form
 * error, or null when there is none.
 */
package ads

import com.google.android.ump.ConsentForm
import com.google.android.ump.FormError

class ConsentDismissedListener(private val listener: ConsentListener) : ConsentForm.OnConsentFormDismissedListener {

    override fun onConsentFormDismissed(formError: FormError?) {
        listener.handleConsentResult(formError)
    }
}
