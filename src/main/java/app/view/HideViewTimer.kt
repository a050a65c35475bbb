package app.view

import android.os.CountDownTimer
import android.view.View

/**
 * Shows [view] for [durationMs] and then hides it; started on construction. [intervalMs] is the
 * timer's tick interval.
 */
class HideViewTimer(intervalMs: Long, durationMs: Long, val view: View) : CountDownTimer(durationMs, intervalMs) {

    init {
        start()
    }

    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        view.visibility = View.GONE
    }
}
