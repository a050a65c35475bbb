/*
 * Wraps a SharedPreferences that is assigned from outside and writes each value through its own
 * editor and apply(), which saves in the background. The four-argument methods and their aliases
 * share one edit, so an int and a long are saved together.
 */
package app.storage

import android.content.SharedPreferences

/**
 * The app's preference store, over the default "<packageName>_preferences" file.
 */
class TinyDB {

    /**
     * Must be assigned before any put or any read of prefs, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var preferences: SharedPreferences

    val prefs: SharedPreferences
        get() = preferences

    /** Value first, then key. */
    fun putInt(value: Int, key: String) {
        preferences.edit().putInt(key, value).apply()
    }

    fun putLong(key: String, value: Long) {
        preferences.edit().putLong(key, value).apply()
    }

    fun putValue(key: String, value: Long) = putLong(key, value)

    fun putString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    /** Stores [intValue] under [intKey] and [longValue] under [longKey] in one edit. */
    fun recordPrompt(longValue: Long, intKey: String, longKey: String, intValue: Int) {
        // Both puts go through one editor, so a single apply() commits the int and the long
        // together.
        preferences.edit().putInt(intKey, intValue).putLong(longKey, longValue).apply()
    }

    fun setRateUsPromptState(longValue: Long, intKey: String, longKey: String, intValue: Int) =
        recordPrompt(longValue, intKey, longKey, intValue)

    fun putVersionMarker(longValue: Long, intKey: String, longKey: String, intValue: Int) =
        recordPrompt(longValue, intKey, longKey, intValue)

    fun write(longValue: Long, intKey: String, longKey: String, intValue: Int) =
        recordPrompt(longValue, intKey, longKey, intValue)
}
