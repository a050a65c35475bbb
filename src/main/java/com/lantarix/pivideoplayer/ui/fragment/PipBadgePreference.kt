/*
 * Adds a badge to WarnableSwitchPreference, so the row keeps the warning mode and disabled switch
 * while showPipBadge toggles the pref_new_badge_container view, the same id NewBadgePreference
 * uses.
 */
package com.lantarix.pivideoplayer.ui.fragment

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.preference.PreferenceViewHolder
import com.lantarix.pivideoplayer.R

class PipBadgePreference : WarnableSwitchPreference {
    var showPipBadge = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
        super(context, attrs, defStyleAttr, defStyleRes)

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        // The parent binds first, so the warning views and switch state are set before the badge
        // visibility.
        super.onBindViewHolder(holder)
        val view = holder.findViewById(R.id.pref_new_badge_container) ?: return
        view.visibility = if (showPipBadge) View.VISIBLE else View.GONE
    }
}
