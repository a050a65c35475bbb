// Stand-in for com.google.android.ump.UserMessagingPlatform (Google User Messaging Platform, not
// served by the build's registry), with only the members the app calls. It lets the app's consent code
// run: a consent-info update is answered, on the main thread, as the consent server answers a user
// outside any consent region (no form needed, ads may be requested), and the answer is stored, so
// canRequestAds() and the privacy-options status read it as the real SDK reads its stored state. A
// test's own call to answerUpdatesWith() makes the updates fail (no network) or require a form; the
// stand-in has no form to show, so a required form is dismissed with an error and consent stays
// required.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    /** What the consent server answers an update with. */
    public enum ServerAnswer { NOT_REQUIRED, REQUIRED, UNREACHABLE }

    /** Preferences file and keys holding the consent state last obtained. */
    static final String PREFS = "ump_consent_state";
    static final String KEY_CONSENT_STATUS = "consent_status";
    static final String KEY_PRIVACY_OPTIONS = "privacy_options_requirement_status";
    /** ConsentStatus values of the real SDK. */
    static final int STATUS_NOT_REQUIRED = 1;
    static final int STATUS_REQUIRED = 2;
    static final int STATUS_OBTAINED = 3;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile ServerAnswer serverAnswer = ServerAnswer.NOT_REQUIRED;

    private UserMessagingPlatform() {
    }

    /** For tests: how the consent server answers the updates that follow. */
    public static void answerUpdatesWith(ServerAnswer answer) {
        serverAnswer = answer;
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new StoredConsentInformation(context.getApplicationContext());
    }

    /** Shows the consent form when consent is required; the stand-in has none, so that ends in an error. */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        int status = prefs(activity).getInt(KEY_CONSENT_STATUS, 0);
        FormError error = status == STATUS_REQUIRED
                ? new FormError(FormError.ErrorCode.INTERNAL_ERROR, "No consent form is available.")
                : null;
        MAIN.post(() -> listener.onConsentFormDismissed(error));
    }

    /** Shows the privacy options form; it isn't required, or the stand-in has none, so it ends in an error. */
    public static void showPrivacyOptionsForm(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        boolean required = ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED.name()
                .equals(prefs(activity).getString(KEY_PRIVACY_OPTIONS, null));
        FormError error = required
                ? new FormError(FormError.ErrorCode.INTERNAL_ERROR, "No privacy options form is available.")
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
            ServerAnswer answer = serverAnswer;
            if (answer == ServerAnswer.UNREACHABLE) {
                FormError error = new FormError(FormError.ErrorCode.INTERNET_ERROR, "Error making request.");
                MAIN.post(() -> onFailure.onConsentInfoUpdateFailure(error));
                return;
            }
            boolean required = answer == ServerAnswer.REQUIRED;
            MAIN.post(() -> {
                int stored = prefs(context).getInt(KEY_CONSENT_STATUS, 0);
                // Consent given earlier stays given where it is required.
                int status = !required ? STATUS_NOT_REQUIRED : stored == STATUS_OBTAINED ? STATUS_OBTAINED : STATUS_REQUIRED;
                PrivacyOptionsRequirementStatus privacy = required
                        ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
                prefs(context).edit().putInt(KEY_CONSENT_STATUS, status).putString(KEY_PRIVACY_OPTIONS, privacy.name()).apply();
                onSuccess.onConsentInfoUpdateSuccess();
            });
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
