/*
 * Runs one deferred step on target, picked by kind. Depending on kind, it settles or tears down a
 * discovery tooltip, focuses the search input and opens the keyboard, or performs a pending scroll
 * to top. Other kinds auto-dismiss an update nudge bar or start a work item in the background
 * scope. Since the runnable runs later, each branch re-checks the current state (nullable binding,
 * pending flag, bar still showing) before acting. A kind with no matching branch does nothing.
 */
package net.pubnative.lite.sdk.network

import android.widget.AutoCompleteTextView

import androidx.recyclerview.widget.RecyclerView

import appwork.AppScopes
import appwork.WorkTask

import com.lantarix.pivideoplayer.ui.discovery.DiscoveryTooltipController
import com.lantarix.pivideoplayer.update.UpdateNudgeManager

import coroutinestart.CoroutineStarter

import errorreporting.ErrorReporter

import tooltipstate.TooltipState

import videolists.AllVideosFragment
import videolists.SearchFragment

import workitems.WorkItem

class ActionRunnable(
    val target: Any,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (this.kind) {
            // kinds 0-2: PubNative internals, moved to ActionRunnableSdkInternals.kt
            3 -> {
                val controller = target as DiscoveryTooltipController
                val balloon = controller.balloon
                val tooltipSlot = controller.tooltipSlot

                if (balloon != null && balloon.f) {
                    // The shared slot moves from CLAIMED to SHOWN only when this controller owns
                    // it, so another controller's claim is left alone.
                    if (tooltipSlot.owner === controller && tooltipSlot.state == TooltipState.CLAIMED) {
                        tooltipSlot.state = TooltipState.SHOWN
                    }
                    // Callback failures are reported rather than thrown, and afterShown is skipped
                    // if onShown throws.
                    try {
                        (controller.onShown as () -> Any?).invoke()
                        (controller.afterShown as () -> Any?).invoke()
                    } catch (e: Throwable) {
                        ErrorReporter.report(e)
                    }
                } else {
                    // Otherwise the tooltip is dismissed, its reference cleared and the slot
                    // released so another controller can claim it.
                    controller.dismissTooltip()
                    controller.balloon = null
                    tooltipSlot.release(controller)
                }
            }

            4 -> {
                val fragment = target as SearchFragment
                // A null binding skips the step, and the keyboard opens only if focus was actually
                // gained.
                fragment.binding?.let { if ((it.searchInput as AutoCompleteTextView).requestFocus()) fragment.showKeyboard() }
            }

            5 -> {
                val fragment = target as AllVideosFragment
                if (fragment.scrollToTopPending) {
                    // The flag is cleared before scrolling so repeated posts scroll just once.
                    fragment.scrollToTopPending = false
                    fragment.binding?.let { (it.recyclerView as RecyclerView).scrollToPosition(0) }
                }
            }

            // kind 6: Smaato MRAID internals, moved to ActionRunnableSdkInternals.kt
            7 -> {
                val updateNudgeManager = target as UpdateNudgeManager
                val nudgeBar = updateNudgeManager.nudgeBar
                // The bar must still be showing and allow auto-dismiss; afterwards the field is
                // cleared and onNudgeHidden runs.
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
                // The work item is wrapped in a WorkTask and launched in the background scope,
                // with null and 3 passed through unchanged.
                CoroutineStarter.launchDefault(
                    AppScopes.background, null, WorkTask(workItem, null), 3,
                )
            }

            // kinds 9, 10 and else: DrawerLayout / Smaato VAST internals, moved to ActionRunnableSdkInternals.kt
        }
    }
}
