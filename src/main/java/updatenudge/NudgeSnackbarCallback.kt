package updatenudge

import com.google.android.material.snackbar.Snackbar
import com.lantarix.pivideoplayer.update.UpdateNudgeManager

/** Forgets the restart snackbar once it is gone and detaches the layout listeners shown with it. */
class NudgeSnackbarCallback(private val manager: UpdateNudgeManager) : Snackbar.Callback() {

    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
        if (manager.snackbar === transientBottomBar) {
            manager.snackbar = null
        }
        manager.removeLayoutListeners()
    }
}
