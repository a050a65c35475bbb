/*
 * A plain preference row that shows or hides its pref_new_badge_container view according to
 * showNewBadge. The flag is applied during binding, so a change shows only after the row is bound
 * again.
 */
package com.lantarix.pivideoplayer.ui.fragment

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.lantarix.pivideoplayer.R

class NewBadgePreference : Preference {
    var showNewBadge = false

    /**
     * Passing null attrs gives a preference with no XML attributes.
     */
    constructor(context: Context) : super(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        super(context, attrs, defStyleAttr, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
        super(context, attrs, defStyleAttr, defStyleRes)

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // A row layout lacking the container is left as it is.
        val view = holder.findViewById(R.id.pref_new_badge_container) ?: return
        view.visibility = if (showNewBadge) View.VISIBLE else View.GONE
    }
}
