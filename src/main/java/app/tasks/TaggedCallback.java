/*
 * Reacts to a successful consent-info update by running the body selected by kind; only kind 6
 * does anything. For that kind, target, primary and secondary must be a ConsentManager, an
 * AppCompatActivity and a ConsentListener, since they are cast at callback time. It logs the
 * activity's state and then shows the consent form at most once per process, guarded by a static
 * flag shared through ConsentManager.
 */
package app.tasks;

import ads.ConsentDismissedListener;
import ads.ConsentListener;
import ads.ConsentManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.lantarix.pivideoplayer.ads.AppOpenAdHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import com.lantarix.pivideoplayer.helpers.AppExecutors;
import pi.logger.LogHelper;

public final class TaggedCallback implements ConsentInformation.OnConsentInfoUpdateSuccessListener {
    // Selects which of the shared callback bodies runs
    public final int kind;
    public final Object secondary;
    public final Object primary;
    public final Object target;

    /**
     * A wrongly typed argument fails only later, as a ClassCastException inside the callback.
     */
    public TaggedCallback(Object target, Object primary, Object secondary, int kind) {
        this.kind = kind;
        this.target = target;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public void onConsentInfoUpdateSuccess() {
        Object secondaryValue = this.secondary;
        Object primaryValue = this.primary;
        Object targetValue = this.target;
        switch (this.kind) {
            case 6: {
                ConsentManager consentManager = (ConsentManager) targetValue;
                AppCompatActivity appCompatActivity = (AppCompatActivity) primaryValue;
                ConsentListener consentListener = (ConsentListener) secondaryValue;
                ExecutorService executor = AppExecutors.executor;
                String simpleName = appCompatActivity.getClass().getSimpleName();
                AppOpenAdHelper appOpenAdHelper = AppOpenAdHelper.INSTANCE;
                // This result is used only in the log message; the condition below checks liveness
                // again.
                boolean isActivityAlive = appOpenAdHelper.isActivityAlive(appCompatActivity);
                AtomicBoolean atomicBoolean = ConsentManager.shownConsentFormAlready;
                Object[] messages = {"gatherConsent() :: " + simpleName + " isAliveAndRunning() = " + isActivityAlive + ",shownConsentFormAlready = " + atomicBoolean.get()};
                LogHelper.logInfo(consentManager.tag, messages);
                if (!atomicBoolean.get() && appOpenAdHelper.isActivityAlive(appCompatActivity)) {
                    // The flag is set before the form is requested, so later callbacks skip the
                    // form even if this request does not show it.
                    atomicBoolean.set(true);
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(appCompatActivity, new ConsentDismissedListener(consentListener));
                }
                return;
            }
            // Every kind other than 6 returns without any effect.
            default:
                return;
        }
    }
}
