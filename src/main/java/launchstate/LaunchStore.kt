package launchstate

import android.content.SharedPreferences

/**
 * The "app_launch" preferences, set by VideoApplication.onCreate. Holds "bg_starts_since_fg", the
 * number of background process starts since the last foreground start.
 */
object LaunchStore {
    @Volatile
    var preferences: SharedPreferences? = null
}
