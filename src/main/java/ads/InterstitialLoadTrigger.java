/*
 * Process-wide holder of interstitial trigger state: two flags, a weak reference to an activity so
 * that activity is not kept from collection, and a main-looper Handler. isActive reads the active
 * flag under the INSTANCE monitor.
 */
package ads;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

import pi.logger.LogHelper;

public final class InterstitialLoadTrigger {

    public static final String TAG = LogHelper.toLogTag("InterstitialLoadTrigger");
    public static final InterstitialLoadTrigger INSTANCE = new InterstitialLoadTrigger();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static boolean triggerActive;
    public static boolean triggerPending;
    public static WeakReference activityRef;

    public synchronized boolean isActive() {
        return triggerActive;
    }
}
