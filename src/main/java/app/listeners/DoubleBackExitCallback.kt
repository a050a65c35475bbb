/*
 * Consumes a back press unless shouldSkipBack returns true, runs onFirstBack, then disables itself
 * for two seconds so a second back press passes to the next handler.
 */
package app.listeners

import androidx.activity.OnBackPressedCallback

class DoubleBackExitCallback(
    val shouldSkipBack: () -> Boolean,
    val onFirstBack: () -> Unit,
    val postDelayed: (Long, Runnable) -> Unit

) : OnBackPressedCallback(true) {
    val delayMillis = 2000L

    override fun handleOnBackPressed() {
        if (shouldSkipBack())
            return
        onFirstBack()
        isEnabled = false
        postDelayed(delayMillis, Runnable { isEnabled = true })
    }
}
