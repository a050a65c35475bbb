/*
 * A switch preference that shows or hides the bg_play_badge_container view in its row according to
 * showBgPlayBadge. The flag is read only when the row is bound, so a change appears on the next
 * bind.
 */
package com.lantarix.pivideoplayer.ui.fragment

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.preference.PreferenceViewHolder
import androidx.preference.SwitchPreference
import com.lantarix.pivideoplayer.R

class BgPlayBadgePreference : SwitchPreference {
    var showBgPlayBadge = false

    constructor(context: Context) : super(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Passes 0 as defStyleRes, so only the given style attribute applies.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        super(context, attrs, defStyleAttr, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
        super(context, attrs, defStyleAttr, defStyleRes)

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // A layout without the container leaves the row unchanged.
        val view = holder.findViewById(R.id.bg_play_badge_container) ?: return
        view.visibility = if (showBgPlayBadge) View.VISIBLE else View.GONE
    }
}
