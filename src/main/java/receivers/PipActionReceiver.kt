/*
 * Turns picture-in-picture control broadcasts into calls on the PipController: play and pause
 * share one callback, next another, and previous goes through a PlayerClickListener of kind 4.
 * Only after a handled control are the PiP params updated.
 */
package receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.listeners.PlayerClickListener
import app.media2.PipController

/**
 * Receives the picture-in-picture window's actions ("pip_control": 1 play, 2 pause, 3 next,
 * 4 previous) while the player is in PiP.
 */
class PipActionReceiver(
    val controller: PipController,
    val kind: Int,
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != "com.lantarix.pivideoplayer.pip.ACTION_PIP_CONTROL") return
        // A missing extra reads as 0, which falls to else and returns without updating.
        when (intent.getIntExtra("pip_control", 0)) {
            1, 2 -> controller.stateBundle.invoke()
            3 -> controller.extrasBundle.invoke()
            4 -> PlayerClickListener(controller.activity, 4).onClick(null)
            else -> return
        }
        // Reached only for codes 1 to 4.
        controller.updatePipParams()
    }
}
