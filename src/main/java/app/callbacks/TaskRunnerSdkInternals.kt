package app.callbacks

// Decompiled SDK internals (InMobi, Smaato, media3 effect/ExoPlayer surface holder) that R8 merged
// into TaskRunner; moved here verbatim so TaskRunner keeps only the app's kinds. Stays excluded.
import android.net.Network
import N1.A_2
import com.inmobi.media.A0_2
import com.inmobi.media.W1_2
import com.inmobi.media.Z2_2
import com.inmobi.media.a1_2
import com.inmobi.media.a7_2
import com.inmobi.media.aa_2
import com.inmobi.media.b_2
import com.inmobi.media.c0_2
import com.inmobi.media.c_2
import com.inmobi.media.cb
import com.inmobi.media.d_2
import com.inmobi.media.dd
import com.inmobi.media.e0_2
import com.inmobi.media.k_2
import com.inmobi.media.m3_2
import com.inmobi.media.r1
import com.inmobi.media.v1_2
import com.inmobi.media.w4_2
import com.inmobi.media.xd
import com.inmobi.media.yd
import com.inmobi.media.z0
import com.inmobi.unifiedId.InMobiUnifiedIdInterface
import com.inmobi.unifiedId.InMobiUnifiedIdService
import com.inmobi.unifiedId.InMobiUserDataModel
import com.smaato.sdk.rewarded.view.RewardedAdDelegate
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

internal class TaskRunnerSdkInternals(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> W1_2.a(target as W1_2)
            1 -> Z2_2.a(target as Z2_2)
            2 -> a1_2.a(target as a1_2)
            3 -> a7_2.a(target as a7_2)
            4 -> aa_2.b(target as JSONObject)
            5 -> b_2.b(target as b_2)
            6 -> c0_2.a(target as c0_2)
            7 -> cb.a(target as cb)
            8 -> dd.a(target as dd)
            // Both casts apply, so the target must be a c_2 that is also a no-argument function.
            9 -> e0_2.a(target as c_2 as () -> Unit)
            10 -> e0_2.b(target as d_2)
            11 -> m3_2.b(target as Network)
            12 -> r1.b(target as k_2)
            13 -> v1_2.a(target as v1_2)
            14 -> w4_2.a(target as w4_2)
            15 -> xd.a(target as yd)
            16 -> z0.a(target as A0_2)
            20 -> InMobiUnifiedIdService.a(target as InMobiUserDataModel)
            21 -> InMobiUnifiedIdService.b(target as InMobiUnifiedIdInterface)
            22 -> (target as j2.c_2).h.w()
            23 -> (target as j2.q_2).m--
            24 -> { val service = target as j2.z_2; service.a.postVsyncCallback(service) }
            26 -> {
                val holder = target as k2.k_2
                val oldInputSurface = holder.h
                // Detach the surface from all listeners before releasing it
                if (oldInputSurface != null) {
                    // The listener list is a CopyOnWriteArrayList, so this loop walks a snapshot
                    // that listeners added or removed meanwhile do not disturb.
                    val iterator = (holder.a as CopyOnWriteArrayList<*>).iterator()
                    while (iterator.hasNext()) {
                        val eventListener = iterator.next() as A_2
                        eventListener.a.K1(null)
                    }
                }
                // The texture and surface are released only after every listener has been handed
                // null.
                val oldSurfaceTexture = holder.g
                if (oldSurfaceTexture != null) {
                    oldSurfaceTexture.release()
                }
                if (oldInputSurface != null) {
                    oldInputSurface.release()
                }
                // Clearing both fields makes a second run of this kind do nothing, instead of
                // releasing the same objects twice.
                holder.g = null
                holder.h = null
            }
            28 -> RewardedAdDelegate.n(target as RewardedAdDelegate)
            else -> (target as m9.c_2).a.rewardedAdDelegate.showAd()
        }
    }
}
