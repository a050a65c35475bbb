/*
 * Looks up a per-app value for an app id string and, if one exists, returns the entry stored under
 * that id in another cache owned by the zzgn object. create accepts only a non-empty id whose
 * entry in the map h is non-null with w() not equal to 0. It then calls C1 or M1, copies the store
 * of cache j under that cache's lock, and reads the id from the copy. Any other input yields null.
 */
package app.analytics2

import android.text.TextUtils
import cache.BaseCache
import cachemap.CacheMap
import cachesync.CacheLock
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.measurement.zzb
import com.google.android.gms.internal.measurement.zzfc
import com.google.android.gms.measurement.internal.zzgn
import java.util.LinkedHashMap

class MeasurementCache(
    val measurement: zzgn
) : BaseCache(20) {

    /**
     * The argument is cast to String, so a non-String key throws ClassCastException before any
     * lookup.
     */
    override fun create(appId: Any): Any? {
        val appId = appId as String
        Preconditions.e(appId)
        val config = measurement
        config.u1()
        Preconditions.e(appId)
        if (!TextUtils.isEmpty(appId)) {
            val zzd = config.h[appId] as zzfc.zzd?
            if (zzd == null || zzd.w() == 0) {
            } else {
                // Uses C1 with the entry when h still holds a non-null value for the id, and M1
                // with only the id otherwise.
                if (config.h.containsKey(appId) && config.h[appId] != null) {
                    config.C1(appId, config.h[appId] as zzfc.zzd?)
                } else {
                    config.M1(appId)
                }
                val cache: BaseCache = config.j
                val map = LinkedHashMap<Any?, Any?>()
                // copy the cache entries while holding its lock
                synchronized(cache.lock as CacheLock) {
                    val entries = (cache.store as CacheMap).map.entries
                    for (entry in entries) {
                        map[entry.key] = entry.value
                    }
                }
                // Null when the copied store has no entry for the id.
                return map[appId] as zzb?
            }
        }
        return null
    }
}
