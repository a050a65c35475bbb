/*
 * Defers one of many two-object calls onto a Runnable. The constructors store a pair of objects
 * plus an integer kind, and run() later casts the pair to the types that kind expects before
 * calling a static helper or doing the work inline. The two constructors fill the fields in
 * different orders, so which object becomes payload or target depends on the constructor chosen. A
 * few branches do more than forward: they guard a task with a completion call, update shared state
 * before notifying, or swap a rendering surface.
 */
package app.callbacks

import G1.z0

import N1.A_2

import W2.N_2

import android.app.ApplicationExitInfo
import android.content.Context
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.WindowInsets

import com.google.android.gms.internal.measurement.P_2
import com.inmobi.media.C8_2
import com.inmobi.media.E0_2
import com.inmobi.media.N3_2
import com.inmobi.media.Q0_2
import com.inmobi.media.Q5_2
import com.inmobi.media.Q7_2
import com.inmobi.media.Ya
import com.inmobi.media.a1_2
import com.inmobi.media.b2_2
import com.inmobi.media.b6_2
import com.inmobi.media.d2_2
import com.inmobi.media.d9
import com.inmobi.media.f5
import com.inmobi.media.g6_2
import com.inmobi.media.h1_2
import com.inmobi.media.h6_2
import com.inmobi.media.h7_2
import com.inmobi.media.i2_2
import com.inmobi.media.k_2
import com.inmobi.media.l6_2
import com.inmobi.media.pa_2
import com.inmobi.media.pb
import com.inmobi.media.q8_2
import com.inmobi.media.qa
import com.inmobi.media.qb
import com.inmobi.media.r1
import com.inmobi.media.rc
import com.inmobi.media.t8_2
import com.inmobi.media.u2_2
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
import com.smaato.sdk.core.util.fi.Consumer
import com.smaato.sdk.rewarded.EventListener
import com.smaato.sdk.rewarded.RewardedRequestError
import com.smaato.sdk.rewarded.viewmodel.RewardedAdEventListenerNotifications

import java.util.LinkedHashMap
import java.util.concurrent.CopyOnWriteArrayList

import net.pubnative.lite.sdk.analytics.ReportingController
import net.pubnative.lite.sdk.analytics.ReportingEvent

import org.json.JSONObject

/** Runnable that dispatches one of several two-argument callbacks by an integer selector. */
class MultiTaskRunner : Runnable {

    /**
     * Usually the second argument of the dispatched call; its expected type depends on kind and is
     * only checked when run() casts it.
     */
    private val target: Any
    private val payload: Any
    /**
     * Selects the branch in run(); 0 to 28 have their own branches and any other value falls
     * through to the reporting branch.
     */
    private val kind: Int

    constructor(target: Context, obj: Any, kind: Int) {
        this.kind = kind
        this.target = target
        this.payload = obj
    }

    /**
     * The assignment is crossed here: the parameter called target becomes payload and obj becomes
     * target, so kinds 19 and 21 can run the same action with the roles reversed.
     */
    constructor(target: Any, kind: Int, obj: Any) {
        this.kind = kind
        this.payload = target
        this.target = obj
    }

    /**
     * Casts happen only here, so pairing a kind with objects of the wrong types fails with
     * ClassCastException when the task runs, not when it is built.
     */
    override fun run() {
        when (kind) {
            0 -> N3_2.b(payload as WindowInsets, target as Context)
            1 -> N3_2.a(payload as Int, target as Context)
            2 -> Q0_2.a(payload as Q0_2, target as rc)
            3 -> Q0_2.a(payload as Q0_2, target as JSONObject)
            4 -> Q0_2.a(target as Context, payload as Q0_2)
            5 -> Q5_2.a(payload as Q5_2, target as E0_2)
            6 -> Q7_2.a(payload, target as Q7_2)
            7 -> Ya.a(payload as Ya, target as String)
            8 -> a1_2.a(payload as a1_2, target as ApplicationExitInfo)
            9 -> b6_2.a(payload as b6_2, target as C8_2)
            10 -> d9.a(payload as q8_2, target as t8_2)
            11 -> g6_2.a(payload as g6_2, target as d2_2)
            12 -> h1_2.a(target as Context, payload as h1_2)
            13 -> h7_2.a(payload as b2_2, target as h7_2)
            14 -> l6_2.a(payload as LinkedHashMap<*, *>, target as h6_2)
            15 -> pb.a(payload as pb, target as qb)
            16 -> qa.a(payload as S9.c_2, target as pa_2)
            17 -> r1.b(payload as k_2, target as String)
            18 -> u2_2.a(payload as i2_2, target as f5)
            19 -> {
                val task = payload as Runnable
                val executor = target as J3.n_2
                // The finally block calls d() on the executor even when the task throws; the
                // exception still propagates out of run().
                try {
                    task.run()
                } finally {
                    executor.d()
                }
            }
            20 -> InMobiSdk.c(payload as SdkInitializationListener, target as String)
            21 -> {
                val task = target as Runnable
                val executor = payload as J3.n_2
                try {
                    task.run()
                } finally {
                    executor.d()
                }
            }
            22 -> ((payload as N_2).c as j2.c_2).h.j(target as z0)
            23 -> {
                val wrapper = payload as P_2
                I3.c_2.d((wrapper.c as A_2).a.G, target as N1.b_2)
            }
            24 -> {
                val wrapper = payload as P_2
                val owner = (wrapper.c as A_2).a
                val value = target as z0
                // The field is set before the notification with code 25 is sent, so the stored
                // value already matches the one passed along.
                owner.l0 = value
                owner.m.f(25, N1.z_2(value))
            }
            25 -> {
                val wrapper = payload as P_2
                val item = target as N1.c_2
                // Empty block acts as a memory barrier on the item
                synchronized(item) {}
                val dispatcher = (wrapper.c as A_2).a.s
                val event = dispatcher.X(dispatcher.d.e as d2.A_2)
                dispatcher.a0(event, 1020, F4.g_2(event, item))
            }
            26 -> {
                val holder = payload as k2.k_2
                val oldSurfaceTexture = holder.g
                val oldInputSurface = holder.h
                val st = target as SurfaceTexture
                val inputSurface = Surface(st)
                // Both fields point at the new texture and surface before listeners are told, and
                // the old pair is released only after every listener has received the new surface.
                holder.g = st
                holder.h = inputSurface
                // Iterating a CopyOnWriteArrayList walks a snapshot, so listeners added or removed
                // during the loop do not disturb it; each element must be an A_2 or the cast
                // throws.
                val iterator = (holder.a as CopyOnWriteArrayList<*>).iterator()
                while (iterator.hasNext()) {
                    val eventListener = iterator.next() as A_2
                    eventListener.a.K1(inputSurface)
                }
                // Either old value may be null; then nothing is released.
                if (oldSurfaceTexture != null) {
                    oldSurfaceTexture.release()
                }
                if (oldInputSurface != null) {
                    oldInputSurface.release()
                }
            }
            27 ->  RewardedAdEventListenerNotifications.e(payload as EventListener, target as RewardedRequestError)
            28 ->  RewardedAdEventListenerNotifications.g(payload as RewardedAdEventListenerNotifications, target as Consumer)
            else -> ReportingController.b(payload as ReportingController, target as ReportingEvent)
        }
    }
}
