/*
 * Looks up this process's entry in the OS history of process starts and reduces its start reason
 * and, from API 36, its start component to short string tokens. readLaunchRecord queries the
 * history afresh on each call and keeps no state; cachedRecord, readCount and the two preset
 * records are shared fields for callers, which readLaunchRecord neither reads nor updates.
 */
package app.startinfo

import android.app.ActivityManager
import android.app.ApplicationStartInfo
import android.content.Context
import android.os.Build
import android.os.Process
import kotlin.math.abs
import pi.logger.LogHelper

object AppStartInfoReader {

    @JvmField
    val logTag = LogHelper.toLogTag("AppStartInfoReader")

    /** Build.VERSION_CODES.BAKLAVA (Android 16). */
    private const val BAKLAVA = 36

    @JvmField
    @Volatile
    var cachedRecord: ProcessRecordTokens? = null

    @JvmField
    var readCount = 0

    @JvmField
    val unknownRecord = ProcessRecordTokens("na", "na")

    /**
     * The component token is unavailable only from API 36, where the component exists; below that
     * it stays na, as readLaunchRecord also returns.
     */
    @JvmField
    val unavailableRecord = ProcessRecordTokens(
        "unavailable",
        if (Build.VERSION.SDK_INT >= BAKLAVA) "unavailable" else "na"
    )

    /**
     * Reads this process's OS start record and maps its start reason and start component to
     * tokens, but only when exactly one record belongs to the current process (pid == myPid or
     * pid == 0) and has a startup timestamp within ±2s of [android.os.Process.getStartUptimeMillis].
     * Returns null otherwise.
     */
    @JvmStatic
    fun readLaunchRecord(context: Context): ProcessRecordTokens? {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val list = ActivityManagerHelper.getHistoricalProcessStartReasons(activityManager)
        val expectedPid = Process.myPid()
        val expectedStplus = Process.getStartUptimeMillis()
        val applicationStartInfos = mutableListOf<ApplicationStartInfo>()
        for (applicationStartInfo in list) {
            val pid = applicationStartInfo.pid
            // Records with pid 0 are kept as candidates along with this process's own pid.
            if (pid == expectedPid || pid == 0) {
                val startupTimestamps = applicationStartInfo.startupTimestamps
                // Startup timestamp in nanoseconds (key 1, else key 3)
                val startNs = startupTimestamps[1] ?: startupTimestamps[3]
                // A record with neither timestamp key is dropped.
                if (startNs != null) {
                    // Nanoseconds become milliseconds before comparing: 5,001,500,000 ns is 5001
                    // ms, a diff of 1501 from a start at 3500 ms and kept, but 3001 from a start
                    // at 2000 ms and skipped.
                    val diff = abs(startNs / 1000000L - expectedStplus)
                    if (diff > 2000L) {
                        continue
                    }
                    applicationStartInfos += applicationStartInfo
                }
            }
        }
        // No match and several matches both give null, so only an unambiguous record is mapped.
        val applicationStartInfo =
            if (applicationStartInfos.size == 1) applicationStartInfos[0] else null
        if (applicationStartInfo == null) {
            return null
        } else {
            // Do mapping here
            val component = if (Build.VERSION.SDK_INT >= BAKLAVA) {
                // getStartComponent and its START_COMPONENT_* values (1-4) come with API 36, above
                // the SDK this is built against.
                when (ApplicationStartInfo::class.java.getMethod("getStartComponent").invoke(applicationStartInfo)) {
                    // The boxed result is matched against 1 to 4; any other value becomes other.
                    1 -> "activity"
                    2 -> "broadcast"
                    3 -> "content_provider"
                    4 -> "service"
                    else -> "other"
                }
            } else {
                "na"
            }
            val reason = when (applicationStartInfo.reason) {
                ApplicationStartInfo.START_REASON_ALARM -> "alarm"
                ApplicationStartInfo.START_REASON_BACKUP -> "backup"
                ApplicationStartInfo.START_REASON_BOOT_COMPLETE -> "boot_complete"
                ApplicationStartInfo.START_REASON_BROADCAST -> "broadcast"
                ApplicationStartInfo.START_REASON_CONTENT_PROVIDER -> "content_provider"
                ApplicationStartInfo.START_REASON_JOB -> "job"
                ApplicationStartInfo.START_REASON_LAUNCHER -> "launcher"
                ApplicationStartInfo.START_REASON_LAUNCHER_RECENTS -> "launcher_recents"
                ApplicationStartInfo.START_REASON_PUSH -> "push"
                ApplicationStartInfo.START_REASON_SERVICE -> "service"
                ApplicationStartInfo.START_REASON_START_ACTIVITY -> "start_activity"
                else -> "other"
            }
            // Below API 36 the component is na even when a reason was read.
            return ProcessRecordTokens(reason, component)
        }
    }

}
