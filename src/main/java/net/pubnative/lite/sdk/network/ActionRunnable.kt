package net.pubnative.lite.sdk.network

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView

import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView

import appwork.AppScopes
import appwork.WorkTask

import com.lantarix.pivideoplayer.ui.discovery.DiscoveryTooltipController
import com.lantarix.pivideoplayer.update.UpdateNudgeManager
import com.smaato.sdk.core.util.Objects
import com.smaato.sdk.richmedia.mraid.interactor.MraidInteractor
import com.smaato.sdk.video.vast.model.VastBeaconEvent
import com.smaato.sdk.video.vast.vastplayer.a_2

import coroutinestart.CoroutineStarter

import drawer.DrawerDragCallback
import drawer.DrawerLayoutParams

import errorreporting.ErrorReporter

import listeneractions.ListenerAction

import net.pubnative.lite.sdk.views.PNAPIContentInfoView
import net.pubnative.lite.sdk.views.PNWebView

import tooltipstate.TooltipState

import videolists.AllVideosFragment
import videolists.SearchFragment

import workitems.WorkItem

/**
 * Runs one of several actions chosen by kind. The cast of target happens only in the chosen
 * branch, and any kind outside 0–10 goes to the last branch.
 */
class ActionRunnable(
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

            3 -> {
                val controller = target as DiscoveryTooltipController
                val balloon = controller.balloon
                val tooltipSlot = controller.tooltipSlot

                if (balloon != null && balloon.f) {
                    // The === check means only the controller instance that claimed the slot can
                    // move it from CLAIMED to SHOWN.
                    if (tooltipSlot.owner === controller && tooltipSlot.state == TooltipState.CLAIMED) {
                        tooltipSlot.state = TooltipState.SHOWN
                    }
                    // A throwing callback is reported, not rethrown; if onShown throws, afterShown
                    // is skipped.
                    try {
                        (controller.onShown as () -> Any?).invoke()
                        (controller.afterShown as () -> Any?).invoke()
                    } catch (e: Throwable) {
                        ErrorReporter.report(e)
                    }
                } else {
                    // The tooltip is dismissed and balloon cleared before the slot is released for
                    // other owners.
                    controller.dismissTooltip()
                    controller.balloon = null
                    tooltipSlot.release(controller)
                }
            }

            4 -> {
                val fragment = target as SearchFragment
                // The keyboard is shown only if the focus request succeeds. Nothing happens when
                // binding is null.
                fragment.binding?.let { if ((it.searchInput as AutoCompleteTextView).requestFocus()) fragment.showKeyboard() }
            }

            5 -> {
                val fragment = target as AllVideosFragment
                if (fragment.scrollToTopPending) {
                    // The flag is cleared first, so a pending scroll to the top happens at most
                    // once per request.
                    fragment.scrollToTopPending = false
                    fragment.binding?.let { (it.recyclerView as RecyclerView).scrollToPosition(0) }
                }
            }

            6 -> {
                val mraidInteractor = target as MraidInteractor
                mraidInteractor.handleVisibilityParamsCheck()
            }

            7 -> {
                val updateNudgeManager = target as UpdateNudgeManager
                val nudgeBar = updateNudgeManager.nudgeBar
                // The bar is dismissed and cleared, and onNudgeHidden runs, only while the bar is
                // showing and auto-dismiss is allowed.
                if (nudgeBar != null && nudgeBar.isShowing() && updateNudgeManager.canAutoDismiss()) {
                    val currentBar = updateNudgeManager.nudgeBar
                    if (currentBar != null) {
                        currentBar.dismiss(3)
                    }
                    updateNudgeManager.nudgeBar = null
                    updateNudgeManager.onNudgeHidden()
                }
            }

            8 -> {
                val workItem = target as WorkItem
                CoroutineStarter.launchDefault(
                    AppScopes.background, null, WorkTask(workItem, null), 3,
                )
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
