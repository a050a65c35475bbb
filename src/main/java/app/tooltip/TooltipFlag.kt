/*
 * Each constant is a no-argument function. Calling it reads a tooltip-shown flag or install
 * version from tinyDB preferences, stores a shown flag as true, or reports a screen event through
 * EventManager. Read and write constants share a preference key in pairs, so a write makes the
 * matching read return true from then on.
 */
package app.tooltip

import android.support.v4.media.session.tinyDB
import app.analytics.EventManager

enum class TooltipFlag(private val index: Int) : () -> Any {
    BG_PLAY_SHOWN_READ(0) {
        override fun invoke() =
            tinyDB.preferences.getBoolean("bg_play_tooltip_shown", false)
    },
    BG_PLAY_SHOWN_WRITE(1) {
        override fun invoke() {
            tinyDB.putBoolean("bg_play_tooltip_shown", true)
        }
    },
    INSTALLED_BEFORE_21000(2) {
        override fun invoke(): Boolean {
            val installedVersionCode = tinyDB.preferences.getInt("installed_version_code", 0)
            // A stored code of 0 means none was saved and gives false. For example, 20500 gives
            // true and 21000 gives false.
            return installedVersionCode > 0 && installedVersionCode < 21000
        }
    },
    /**
     * Only reports the event; no preference is changed.
     */
    BG_PLAYBACK_SHOWN_CLEAR(3) {
        override fun invoke() {
            EventManager.trackScreenEvent("bg_playback_tooltip_shown")
        }
    },
    PIP_SHOWN_READ(4) {
        override fun invoke(): Boolean {
            return tinyDB.preferences.getBoolean("pip_tooltip_shown", false)
        }
    },
    PIP_SHOWN_WRITE(5) {
        override fun invoke() {
            tinyDB.putBoolean("pip_tooltip_shown", true)
        }
    },
    INSTALLED_BEFORE_23000(6) {
        override fun invoke(): Boolean {
            val installedVersionCode = tinyDB.preferences.getInt("installed_version_code", 0)
            // Same rule as INSTALLED_BEFORE_21000 with a bound of 23000. For example, 22000 gives
            // true and 0 gives false.
            return installedVersionCode > 0 && installedVersionCode < 23000
        }
    },
    PIP_SHOWN_CLEAR(7) {
        override fun invoke() {
            EventManager.trackScreenEvent("pip_tooltip_shown")
        }
    }
}
