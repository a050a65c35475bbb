/*
 * A switch preference with a warning mode. With warnOnChange set, binding shows the warning
 * container, disables the switch widget and dims it to half alpha, and a tap runs onWarningClick
 * instead of toggling. The flags are applied only on bind, so set them before the row is shown.
 */
package com.lantarix.pivideoplayer.ui.fragment

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import androidx.preference.SwitchPreference
import com.lantarix.pivideoplayer.R

open class WarnableSwitchPreference : SwitchPreference {
    var onWarningClick: (() -> Unit)? = null
    /** When true, the switch is non-interactive; tapping the row fires [onWarningClick]. */
    var warnOnChange = false
    /** String resource appended to the warning text; 0 leaves the text unchanged. */
    var warningTextRes = 0

    constructor(context: Context) : super(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        super(context, attrs, defStyleAttr, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
        super(context, attrs, defStyleAttr, defStyleRes)

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        holder.findViewById(R.id.warning_container)?.visibility =
            if (warnOnChange) View.VISIBLE else View.GONE

        // The text is the caution prefix, a space, then the given string; for example a prefix
        // "Caution:" and text "X" give "Caution: X".
        if (warningTextRes != 0) {
            (holder.findViewById(R.id.pref_warning_text) as? TextView)?.text =
                context.run { "${getString(R.string.caution_prefix)} ${getString(warningTextRes)}" }
        }

        // SwitchPreference puts its switch under this platform id; a layout without it skips this
        // step.
        holder.findViewById(android.R.id.switch_widget)?.apply {
            isEnabled = !warnOnChange
            alpha = if (warnOnChange) 0.5f else 1f
        }
    }

    /**
     * In warning mode super.onClick is not called, so the checked state, stored value and change
     * listener are left untouched; with no onWarningClick set the tap does nothing.
     */
    final override fun onClick() {
        if (warnOnChange) {
            onWarningClick?.invoke()
        } else {
            super.onClick()
        }
    }
}
