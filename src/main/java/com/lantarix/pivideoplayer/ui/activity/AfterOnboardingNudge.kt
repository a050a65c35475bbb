package com.lantarix.pivideoplayer.ui.activity

import android.app.Activity
import android.view.ViewStub

/** The welcome nudge shown on Home after onboarding, from the layout's nudge stub. */
object AfterOnboardingNudge {
    /** Inflates the stub [stubId] of [activity]; a layout without the stub shows nothing. */
    fun show(activity: Activity, stubId: Int) {
        activity.findViewById<ViewStub>(stubId)?.inflate()
    }
}
