package discovery

import app.tooltip.SlotState
import com.lantarix.pivideoplayer.ui.discovery.DiscoveryTooltipController

/**
 * The discovery tooltips of one screen, in priority order: only one of them shows at a time,
 * and a lower one waits while a higher one could show.
 */
class TooltipQueue(val kind: Int) {
    val controllers = ArrayList<DiscoveryTooltipController>()

    /** OPEN while no tooltip of the queue is showing; CLAIMED by the one that is. */
    var state: SlotState = SlotState.OPEN
    var pendingShow: DiscoveryTooltipController? = null

    /** Frees the slot held by [controller]; a release by any other controller is ignored. */
    fun releaseTooltip(controller: DiscoveryTooltipController) {
        if (pendingShow === controller) {
            pendingShow = null
            state = SlotState.OPEN
        }
    }
}
