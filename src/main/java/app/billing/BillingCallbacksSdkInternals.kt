package app.billing

// Decompiled Crashlytics, GMS and AdMob internals that R8 merged into BillingCallbacks; moved here
// verbatim so BillingCallbacks keeps the app's billing failure reporting. Stays excluded.
import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import app.billing2.BillingManagerImpl
import com.lantarix.pivideoplayer.helpers.AppExecutors
import pi.logger.BillingConstants
import pi.logger.LogHelper
import app.report.CrashlyticsHelper
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.stats.zzd
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.raltator.playbilling.core.BillingFailureException
import com.raltator.playbilling.core.PurchaseFlowException
import h2.k_2
import l2.G
import l2.p_2
import l2.z_2
import org.json.JSONObject
import java.util.concurrent.Executors

class BillingCallbacksSdkInternals(@JvmField val mode: Int) :
    k_2,
    i6.a_2,
    SuccessContinuation<Void?, Boolean>,
    p_2,
    l3.a_2,
    zzd,
    r6.b_2,
    s6.a_2,
    com.google.android.gms.ads.rewarded.RewardItem,
    B4.b_2 {

    override fun getType(): String {
        return ""
    }

    override fun getAmount(): Int {
        return 1
    }

    private fun discard(any: Any?) { }

    override fun get(): Any? {
        return L3.b_2(Executors.newSingleThreadExecutor(), 2)
    }

    override fun a(connection: J1.N_2): l3.b_2 {
        return m3.g_2(
            connection.f as Context,
            connection.b as String,
            connection.c as G2.j,
            connection.d,
            connection.e
        )
    }

    override fun b() { }

    /**
     * Level 3 is Log.DEBUG, so nothing is printed unless debug logging is enabled for this tag.
     */
    override fun d(bundle: Bundle?) {
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d(
                "FirebaseCrashlytics",
                "Skipping logging Crashlytics event to Firebase, no Firebase Analytics",
                null
            )
        }
    }

    override fun e(helper: CrashlyticsHelper?, json: JSONObject): r6.a_2 {
        val settings = defaultSettings(helper)
        return settings
    }

    // Keeps the first and last halves of overly long traces
    override fun g(elements: Array<StackTraceElement?>): Array<StackTraceElement?>? {
        val maxFrames = 1024
        // Traces of 1024 frames or fewer are returned as the same array, unchanged.
        if (elements.size <= maxFrames) {
            return elements
        }
        // For example, with 3000 frames the first 512 and the last 512 are kept and the middle
        // 1976 are dropped, giving exactly 1024.
        val halfFrames = maxFrames / 2
        val result = arrayOfNulls<StackTraceElement>(maxFrames)
        System.arraycopy(elements, 0, result, 0, halfFrames)
        System.arraycopy(elements, elements.size - halfFrames, result, halfFrames, halfFrames)
        return result
    }

    // Computes the value once and stores it under the state lock
    override fun load() {
        // LOCK is held for the whole method. A concurrent caller waits here, then sees loaded set,
        // so this method does not run readValue twice.
        synchronized(AppConfig.LOCK) {
            val stateLock = AppConfig.STATE_LOCK
            synchronized(stateLock) {
                if (AppConfig.loaded) return
            }
            // The read runs outside STATE_LOCK, so other holders of that lock are not blocked
            // while it runs.
            val elapsed = AppConfig.readValue()
            synchronized(stateLock) {
                SystemClock.elapsedRealtime()
                // The value is stored before loaded is set, under the same lock, so a reader that
                // sees loaded also sees the value.
                AppConfig.cachedValue = elapsed
                AppConfig.loaded = true
            }
        }
    }

    override fun r() {
        throw UnsupportedOperationException()
    }

    override fun t(map: z_2?) {
        throw UnsupportedOperationException()
    }

    /**
     * The input is ignored, and the result is always an already completed task of true.
     */
    override fun then(result: Void?): Task<Boolean> {
        val t = Tasks.forResult(true)
        return t
    }

    override fun y(id: Int, type: Int): G {
        throw UnsupportedOperationException()
    }

    companion object {
        @JvmStatic
        fun defaultSettings(connection: CrashlyticsHelper?): r6.a_2 {
            val eventLimits = K1.m_2(8)
            val features = F2.f_2(true, false, false)
            // The defaults expire one hour (3,600,000 ms) from now.
            val expiresAt = System.currentTimeMillis() + 3600000
            // These match the parser's fallbacks: 8 custom exception events, 10.0 uploads per
            // minute, 1.2 backoff base and 60-second steps.
            val settings = r6.a_2(expiresAt, eventLimits, features, 10.0, 1.2, 60)
            return settings
        }

        @JvmField
        var instance: BillingCallbacksSdkInternals? = null

    }

}
