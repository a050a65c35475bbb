package net.pubnative.lite.sdk.network

// Decompiled SDK internals (PubNative HyBid, Smaato, DrawerLayout) that R8 merged into
// ActionRunnable; moved here verbatim so ActionRunnable keeps only the app's kinds. Stays excluded.
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.smaato.sdk.core.util.Objects
import com.smaato.sdk.richmedia.mraid.interactor.MraidInteractor
import com.smaato.sdk.video.vast.model.VastBeaconEvent
import com.smaato.sdk.video.vast.vastplayer.a_2
import drawer.DrawerDragCallback
import drawer.DrawerLayoutParams
import listeneractions.ListenerAction
import net.pubnative.lite.sdk.views.PNAPIContentInfoView
import net.pubnative.lite.sdk.views.PNWebView

internal class ActionRunnableSdkInternals(
    val target: Any,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (this.kind) {
            0 -> {
                val pendingRequest = target as PendingRequest
                PNHttpClient.a(pendingRequest)
            }

            1 -> {
                val pNAPIContentInfoView = target as PNAPIContentInfoView
                pNAPIContentInfoView.closeLayout()
            }

            2 -> {
                val pNWebView = target as PNWebView
                pNWebView.destroy()
            }

            6 -> {
                val mraidInteractor = target as MraidInteractor
                mraidInteractor.handleVisibilityParamsCheck()
            }

            9 -> {
                target as DrawerLayout
                target.c(false)
            }

            10 -> {
                // Peeks the drawer from its edge and cancels touches on the children.
                val callback = target as DrawerDragCallback
                val edgeSize = callback.dragHelper.edgeSize
                val gravity = callback.gravity
                // 3 and 5 are Gravity.LEFT and Gravity.RIGHT.
                val fromLeft = gravity == 3
                val drawerLayout = callback.drawerLayout
                val view: View?
                val left: Int
                if (fromLeft) {
                    view = drawerLayout.d(3)
                    // The peek position leaves edgeSize pixels visible. A 300 px left drawer with
                    // edgeSize 20 gives left = -280; a right drawer in a 1080 px layout gives
                    // 1060.
                    left = (if (view != null) -view.width else 0) + edgeSize
                } else {
                    view = drawerLayout.d(5)
                    left = drawerLayout.width - edgeSize
                }
                // The drawer slides only if it is further hidden than the peek position and
                // g(view) is 0.
                if (view != null &&
                    (fromLeft && view.left < left || !fromLeft && view.left > left) &&
                    drawerLayout.g(view) == 0
                ) {
                    val layoutParams = view.layoutParams as DrawerLayoutParams
                    callback.dragHelper.smoothSlideViewTo(view, left, view.top)
                    layoutParams.isPeeking = true
                    drawerLayout.invalidate()
                    val otherView = drawerLayout.d(if (gravity == 3) 5 else 3)
                    if (otherView != null) {
                        drawerLayout.b(otherView)
                    }
                    // The t flag makes sure ACTION_CANCEL (action 3) reaches the children only
                    // once; the event is recycled after every child has it.
                    if (!drawerLayout.t) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val obtain = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0)
                        val childCount = drawerLayout.childCount
                        for (index in 0 until childCount) {
                            drawerLayout.getChildAt(index).dispatchTouchEvent(obtain)
                        }
                        obtain.recycle()
                        drawerLayout.t = true
                    }
                }
            }

            else -> {
                val videoPlayer = target as a_2
                videoPlayer.c(VastBeaconEvent.SMAATO_VIEWABLE_IMPRESSION)
                Objects.onNotNull(videoPlayer.c.get(), ListenerAction(22))
            }
        }
    }
}
