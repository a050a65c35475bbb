package app.wrapper

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.json.JSONException
import org.json.JSONObject
import pi.logger.LogHelper

/**
 * Reads the app's flags and values from Firebase Remote Config. AppInitializer sets
 * [mFirebaseRemoteConfig] up at start with [RemoteConfigDefaults] as its defaults; until then every
 * read answers the in-code default.
 */
object RateUsConfig {

    val TAG = LogHelper.makeLogTag("RemoteConfigHelper")

    lateinit var mFirebaseRemoteConfig: FirebaseRemoteConfig

    val isReady get() = ::mFirebaseRemoteConfig.isInitialized

    @JvmStatic fun getBoolean(key: String): Boolean =
        if (isReady) mFirebaseRemoteConfig.getBoolean(key)
        else RemoteConfigDefaults.defaults[key] as? Boolean ?: false

    @JvmStatic fun getLong(key: String): Long =
        if (isReady) mFirebaseRemoteConfig.getLong(key)
        else (RemoteConfigDefaults.defaults[key] as? Number)?.toLong() ?: 0L

    @JvmStatic fun getInt(key: String): Int = getLong(key).toInt()

    @JvmStatic fun getString(key: String): String =
        if (isReady) mFirebaseRemoteConfig.getString(key)
        else RemoteConfigDefaults.defaults[key]?.toString() ?: ""

    @JvmStatic fun getFlag(key: String): Boolean = getBoolean(key)

    @JvmStatic fun isOptionVisible(key: String): Boolean = getBoolean(key)

    @JvmStatic fun isMediaAvailabilityChecksDisabled(): Boolean = getBoolean("media_availability_checks_disabled")

    /**
     * A value holding a JSON object of strings, e.g. {"admob_banner_high":"admob_banner"}. An empty or
     * malformed value gives an empty map.
     */
    @JvmStatic fun getMap(key: String): Map<String, String> {
        val json = getString(key)
        if (json.isBlank()) return emptyMap()
        return try {
            val obj = JSONObject(json)
            obj.keys().asSequence().associateWith { obj.getString(it) }
        } catch (e: JSONException) {
            LogHelper.logInfo(TAG, "getMap() :: $key is not a JSON object of strings")
            emptyMap()
        }
    }

    /** Values derived from the config may be cached once a fetch has brought the remote values. */
    val isCacheEnabled: Boolean
        get() = isReady && mFirebaseRemoteConfig.info.lastFetchStatus == FirebaseRemoteConfig.LAST_FETCH_STATUS_SUCCESS
}
