package app.callbacks

import ads.ConsentListener
import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError

/**
 * Failure listener of a UMP consent-info update, picked by [kind]. Kind 12 (Home's consent check)
 * hands the error to the [ConsentListener], which records it and still applies any consent already
 * stored.
 */
class FailureCallback(private val target: Any, private val kind: Int) :
    ConsentInformation.OnConsentInfoUpdateFailureListener {

    override fun onConsentInfoUpdateFailure(formError: FormError) {
        (target as ConsentListener).handleConsentResult(formError)
    }
}
