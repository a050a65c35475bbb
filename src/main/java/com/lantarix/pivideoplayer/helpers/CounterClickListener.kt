/*
 * Handles a tap on one rating item: it writes that item's one-based star count into the passed-in
 * IntRef, then asks PromptFocusUtils to refresh the rating views.
 */
package com.lantarix.pivideoplayer.helpers

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.executors.PromptFocusUtils
import binding.RateUsDialogBinding
import kotlin.jvm.internal.Ref

class CounterClickListener(
    private val counter: Ref.IntRef, private val position: Int,
    private val items: List<ImageView>, private val selected: List<TextView>,
    private val callback: RateUsDialogBinding, private val activity: Activity,
    private val columns: Int, private val mode: Int, private val flags: Int
) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        // Position is zero-based, so the item at position 2 stores 3; the count is written before
        // the refresh so the refresh reads the new value.
        counter.element = position + 1
        PromptFocusUtils.updateRatingViews(
            items, selected, callback, counter, activity,
            columns, mode, flags
        )
    }
}
