package app.videolist

import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.NotificationManagerCompat
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.ui.fragment.WarnableSwitchPreference
import pi.logger.LogHelper

/**
 * The settings list (res/xml/preferences.xml) shown inside SettingsDialogFragment. Its values live
 * in the default preferences file, the one TinyDB reads.
 */
class SettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

    val logTag: String = LogHelper.makeLogTag("SettingsFragment")

    /** True while a purchase restore runs (PreferenceClickHandler action 1). */
    var isPendingRefresh = false

    /** Storage access asked for by the rescan row; the grant comes back to PreferenceClickHandler. */
    val rescanPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), PreferenceClickHandler(this, 2))

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
        // 0 = privacy options form, 1 = restore purchases, other = rescan the library.
        setClickHandler("privacy_options", 0)
        setClickHandler("restore_purchases", 1)
        setClickHandler("rescan_library", 2)
    }

    private fun setClickHandler(key: String, actionId: Int) {
        val handler = PreferenceClickHandler(this, actionId)
        findPreference<Preference>(key)?.setOnPreferenceClickListener {
            handler.onPreferenceClick(it)
            true
        }
    }

    override fun onResume() {
        super.onResume()
        preferenceManager.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
        // While the app may not post notifications, the new-video switch only leads to the
        // permission request (Android 13+) or to the system notification settings.
        findPreference<WarnableSwitchPreference>(getString(R.string.pref_new_video_notification))?.apply {
            warnOnChange = !NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()
            warningTextRes = if (warnOnChange) R.string.setting_permission else 0
            onWarningClick = PermissionRequestAction(this@SettingsFragment, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) 0 else 1)
        }
        listView?.adapter?.notifyDataSetChanged()
    }

    override fun onPause() {
        preferenceManager.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
        super.onPause()
    }

    /** Marks what the home screen must redo when the dialog closes, and applies a new theme. */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        val dialog = parentFragment as? SettingsDialogFragment
        when (key) {
            getString(R.string.pref_default_tab_key) -> dialog?.tabListsChanged = true
            getString(R.string.prefs_save_video_history_key) -> dialog?.videoHistoryModified = true
            "pref_theme" -> AppCompatDelegate.setDefaultNightMode(
                when (sharedPreferences?.getString(key, "system")) {
                    getString(R.string.pref_theme_light) -> AppCompatDelegate.MODE_NIGHT_NO
                    getString(R.string.pref_theme_blue) -> AppCompatDelegate.MODE_NIGHT_YES
                    else -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                    } else {
                        AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY
                    }
                }
            )
        }
    }
}
