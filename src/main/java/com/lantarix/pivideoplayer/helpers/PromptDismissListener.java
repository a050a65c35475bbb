/*
 * On dismiss, clears the shared PromptFocusUtils activity reference, but only when it still points
 * at this listener's activity.
 */
package com.lantarix.pivideoplayer.helpers;

import android.app.Activity;
import android.content.DialogInterface;

import app.executors.PromptFocusUtils;

import java.lang.ref.Reference;

public final class PromptDismissListener implements DialogInterface.OnDismissListener {
    public final Activity activity;

    public PromptDismissListener(Activity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        Activity activity = this.activity;
        Reference reference = PromptFocusUtils.promptActivityRef;
        // Identity check: a reference to another activity, or one whose activity was already
        // collected, is left in place.
        if ((reference != null ? (Activity) reference.get() : null) == activity) {
            PromptFocusUtils.promptActivityRef = null;
        }
    }
}
