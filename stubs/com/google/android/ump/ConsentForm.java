// Stand-in for com.google.android.ump.ConsentForm (Google User Messaging Platform, not served by the
// build's registry): only the dismissal callback the app implements.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        /** formError is null when the form closed normally. */
        void onConsentFormDismissed(FormError formError);
    }
}
