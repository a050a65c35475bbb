// Stand-in for com.google.android.ump.UserMessagingPlatform (Google User Messaging Platform, not
// served by the build's registry), with only the members the app calls. No consent server is
// reachable: consent-info updates fail with INTERNET_ERROR, and a form that would have to be
// fetched is dismissed with that error; callbacks arrive on the main thread, as with the real SDK.
// Like the real SDK, canRequestAds() answers from the consent state stored by an earlier successful
// request; this stand-in never obtains one, so unless one was stored, ads can't be requested.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    /** Preferences file and keys holding the consent state last obtained. */
    static final String PREFS = "ump_consent_state";
    static final String KEY_CONSENT_STATUS = "consent_status";
    static final String KEY_PRIVACY_OPTIONS = "privacy_options_requirement_status";
    /** ConsentStatus values of the real SDK. */
    static final int STATUS_NOT_REQUIRED = 1;
    static final int STATUS_REQUIRED = 2;
    static final int STATUS_OBTAINED = 3;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new StoredConsentInformation(context.getApplicationContext());
    }

    /** Shows the consent form when consent is required; the form can't be fetched, so it ends in an error. */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        int status = prefs(activity).getInt(KEY_CONSENT_STATUS, 0);
        FormError error = status == STATUS_REQUIRED
                ? new FormError(FormError.ErrorCode.INTERNET_ERROR, "Error making request.")
                : null;
        MAIN.post(() -> listener.onConsentFormDismissed(error));
    }

    /** Shows the privacy options form; it can't be fetched, or isn't required, so it ends in an error. */
    public static void showPrivacyOptionsForm(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        boolean required = ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED.name()
                .equals(prefs(activity).getString(KEY_PRIVACY_OPTIONS, null));
        FormError error = required
                ? new FormError(FormError.ErrorCode.INTERNET_ERROR, "Error making request.")
                : new FormError(FormError.ErrorCode.INVALID_OPERATION, "Privacy options form is not required.");
        MAIN.post(() -> listener.onConsentFormDismissed(error));
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static final class StoredConsentInformation implements ConsentInformation {
        private final Context context;

        StoredConsentInformation(Context context) {
            this.context = context;
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
            FormError error = new FormError(FormError.ErrorCode.INTERNET_ERROR, "Error making request.");
            MAIN.post(() -> onFailure.onConsentInfoUpdateFailure(error));
        }

        @Override
        public boolean canRequestAds() {
            int status = prefs(context).getInt(KEY_CONSENT_STATUS, 0);
            return status == STATUS_OBTAINED || status == STATUS_NOT_REQUIRED;
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            String stored = prefs(context).getString(KEY_PRIVACY_OPTIONS, null);
            return stored == null ? PrivacyOptionsRequirementStatus.UNKNOWN : PrivacyOptionsRequirementStatus.valueOf(stored);
        }
    }
}
