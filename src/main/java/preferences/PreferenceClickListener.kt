package preferences

import androidx.preference.Preference

/** Click on a settings row; SettingsFragment reports every such click as handled. */
interface PreferenceClickListener {
    fun onPreferenceClick(preference: Preference)
}
