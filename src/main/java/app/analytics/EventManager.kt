/*
 * Collects app analytics: the public methods turn call arguments into string properties, often
 * reduced to coarse ranges, and wrap them in callable event objects. Those objects are queued
 * through launch on one coroutine scope with a SupervisorJob, so an event that throws goes to
 * ExceptionLogger without cancelling later ones. Some work happens at once on the caller's thread
 * instead: addAdRevenue, setUserProperty, the tinyDB and PlaybackStats reads and writes, and
 * connectivity checks. State carried between calls lives in tinyDB (revenue total, last reported
 * playing time), in PlaybackStats counters, and in two in-memory sets that drop repeat events for
 * the life of the process. The lower block of members mostly hands over to the ones above.
 */
package app.analytics

import ads.AdPlacement2
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.support.v4.media.session.tinyDB
import android.text.format.DateUtils
import android.util.Log
import com.lantarix.pivideoplayer.helpers.ExceptionLogger
import androidx.media3.common.Player
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import pi.logger.LogHelper
import util.PlaybackStats
import state.PlayerGlobals
import com.applovin.mediation.MaxAd
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdapterResponseInfo
import com.lantarix.pivideoplayer.helpers.AppExecutors
import com.lantarix.pivideoplayer.helpers.DamageSummary
import app.library.RemovalReason
import app.library.ScanRecord
import app.library.SweepEvent
import app.library.SweepOutcome
import kotlin.random.Random
import com.lantarix.pivideoplayer.helpers.SortHelper
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import kotlin.math.min
import kotlin.math.roundToInt

object EventManager {

    /**
     * Log tag used by the Log.i call in logEvent.
     */
    val TAG = LogHelper.makeLogTag("PiEventManager")

    val PARAM_REDACTED_KEYS = setOf(
        "query_text",
        "path",
        "audio_name",
        "subtitle_name",
        "link"
    )

    /**
     * Matches one ASCII control character, such as a tab or line feed. logEvent swaps each match
     * for a space so one event prints as one log line.
     */
    private val CTRL_REGEX = """\p{Cntrl}""".toRegex()
    /**
     * Length cap that logEvent applies to the whole message, not only to URLs: a 600-character
     * line is cut to its first 500 characters.
     */
    private val maxUrlLength = 500

    // Events are sent one after another on the sequential executor
    private val scope = CoroutineScope(
        SupervisorJob() +
                AppExecutors.sequentialExecutor.asCoroutineDispatcher() +
                CoroutineExceptionHandler { _, throwable -> ExceptionLogger.logException(throwable) }
    )
    /**
     * Queues the block on the shared scope and returns at once. The block's return value is
     * dropped, and an exception from it reaches ExceptionLogger through the scope's handler, while
     * later blocks still run.
     */
    fun launch(block: () -> Any?) {
        scope.launch { block() }
    }
    fun recordTitleAndUrl(title: String, url: String)
    {
        // The title becomes the name of a user property and url its value; the write happens later
        // on the event scope, not before this returns.
        launch(PageOpenAction(title = title, url = url, kind = 0))

    }
    /**
     * Keeps a running total in tinyDB as a decimal string and mirrors it to the user property and
     * LogHelper. Example: stored "1.5" plus 0.25 stores and reports "1.75". The read, add and
     * write run on the caller's thread rather than through launch.
     */
    fun addAdRevenue(valueMicros: Double) {
        var previousTotalRevenue = 0.0
        // A missing key, or a null result, falls back to "0.0".
        val storedRevenue = tinyDB.preferences.getString("total_ad_revenue", 0.0.toString()) ?: 0.0.toString()
        // If the stored string can't be parsed, the previous total stays at 0.0, so this write
        // replaces it with just this value.
        try {
            previousTotalRevenue = storedRevenue.toDouble()
        } catch (_: NumberFormatException) { }
        val newTotalRevenue = previousTotalRevenue + valueMicros
        tinyDB.putString("total_ad_revenue", newTotalRevenue.toString())
        AnalyticsHelper.setUserProperty("total_ad_revenue", newTotalRevenue.toString())
        LogHelper.setCustomKey2(newTotalRevenue.toString(), "total_ad_revenue")
    }
    /**
     * Whole days since the app was first installed, or -1 when the package info can't be read.
     */
    fun getDaysSinceInstall(context: Context): Int {
        var firstInstallTime = -1L
        try {
            firstInstallTime = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS).firstInstallTime
        } catch (_: PackageManager.NameNotFoundException) { }

        if (firstInstallTime <= -1) {
            return -1
        }

        val now = System.currentTimeMillis()
        val installedDurationInMillis = now - firstInstallTime
        // Long division drops the remainder: 36 hours gives 1, and 23 hours gives 0.
        val installedDurationInDays = installedDurationInMillis / TimeUnit.DAYS.toMillis(1L)

        return installedDurationInDays.toInt()
    }
    /**
     * Writes one text line to Logcat at info level; nothing is sent to analytics. A blank name
     * logs nothing. Example: name "x" with {a=1, b=null} logs "event=x props={a=1, b=N/A}".
     */
    fun logEvent(
        eventName: String,
        params: Map<String, Any?>
    ) {
        if (eventName.isBlank()) return

        // The event name isn't cleaned inside the builder; the control-character pass over the
        // whole message afterwards covers it.
        val message = buildString {
            append("event=").append(eventName)
            // With no params the line is just "event=" and the name, with no props part.
            if (params.isEmpty()) return@buildString

            append(" props=")

            val body = params.entries
                .joinToString(", ", "{", "}") { e ->
                    val k = e.key.replace(CTRL_REGEX, " ")
                    // A null value prints as N/A. Keys and values have their control characters
                    // blanked so the comma and equals separators stay readable.
                    val v = e.value?.toString()?.replace(CTRL_REGEX, " ") ?: "N/A"
                    "$k=$v"
                }

            append(body)
        }

        // Control characters are blanked and the whole line is capped before logging
        val capped = message.replace(CTRL_REGEX, " ").take(maxUrlLength)

        Log.i(TAG, capped)
    }
    fun trackVideoClick(
        source: String,
        position: Int,
        listSize: Int,
        sortEnabled: Boolean
    ) {
        // The sort key is read at call time, and only when sorting is enabled; otherwise "na" is
        // sent.
        val sort = if (sortEnabled) SortHelper.currentSortKey() else "na"
        // Example: position 7 falls in "5_9", 250 in "200_plus", and any negative value gives
        // "unknown".
        val bucket = when {
                position < 0 -> "unknown"
                position == 0 -> "0"
                position <= 4 -> "1_4"
                position <= 9 -> "5_9"
                position <= 49 -> "10_49"
                position <= 199 -> "50_199"
                else -> "200_plus"
            }
        // Example: a list of 30 gives "11_50"; zero or a negative size gives "0".
        val sizeBucket =
                if (listSize <= 0) "0"
                else when {
                    listSize == 1 -> "1"
                    listSize <= 5 -> "2_5"
                    listSize <= 10 -> "6_10"
                    listSize <= 50 -> "11_50"
                    listSize <= 200 -> "51_200"
                    listSize <= 1000 -> "201_1000"
                    else -> "over_1000"

        }
        trackEvent(
        "video_click",
                mapOf(
                        "source" to  source,
                        "position_bucket" to  bucket,
                        "list_size_bucket" to sizeBucket,
                        "sort" to  sort,
                )
        )
    }
    /**
     * Returns the props without sending them. Counts up to 10 appear as their exact number,
     * including 0 or a negative count; 15 becomes "11-20" and 51 becomes ">50".
     */
    fun buildDownloadProps(
        count: Int
    ): LinkedHashMap<String, String?> {
        val bucket = when {
                count <= 10 -> count.toString()
                count <= 20 -> "11-20"
                count <= 30 -> "21-30"
                count <= 40 -> "31-40"
                count <= 50 -> "41-50"
                else -> ">50"
            }

        // An empty string when the key was never stored.
        val lastPath = tinyDB.preferences.getString("lastDownloadedSongPath", "")

        val manufacturer  = Build.MANUFACTURER

        // Insertion order fixes the key order: count bucket, then path, then manufacturer.
        return linkedMapOf(
        "new_videos_count" to bucket,
                "path" to lastPath,
                "manufacturer" to  manufacturer
        )

    }
    /**
     * Builds a readable label from Build fields. The startsWith test is case-sensitive:
     * manufacturer "acme" with model "acme X1" gives the brand, a dash and "Acme X1", while model
     * "X1" gives "Acme - X1".
     */
    fun getDeviceName(): String {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            val brand = Build.BRAND

            return if (model.startsWith(manufacturer)) {
                "$brand - ${model.capitalizeFirst()}"
            } else {
                "${manufacturer.capitalizeFirst()} - $model"
            }
    }
    /**
     * Title-cases the first character only when it is lowercase; an empty string comes back
     * unchanged.
     */
    private fun String.capitalizeFirst(): String {
        return replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
    }
    /**
     * Returns the text "true" or "false" for whether the active network reports connected; with no
     * active network it returns "false". Callers run it at call time, so the value reflects that
     * moment, not the moment the event is sent.
     */
    fun getNetworkStatus(): String {
        val cm = AppExecutors.getAppContext().applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE)
                as ConnectivityManager

        return (cm.activeNetworkInfo?.isConnected == true).toString()
    }
    /**
     * Surface and screen pairs already reported as shown. The set is held in memory only, so after
     * a restart each pair is reported again.
     */
    private val seenPrompts = HashSet<String>()

    fun trackStoragePromptShown(surface: String, sourceScreen: String) {
        val key = "$surface:$sourceScreen"
        // add returns false for a key that is already present, which suppresses the repeat;
        // trackStoragePrompt itself has no such check.
        if (seenPrompts.add(key)) {
            trackStoragePrompt(
                    surface = surface,
                    action = "shown",
                    sourceScreen = sourceScreen
            )
        }
    }

    var sessionFlag = false

    /**
     * Sends the playing time gathered since the last report, in minutes, treating
     * PlaybackStats.totalPlayingTime as seconds: a total of 900 against a stored 600 sends 5.0.
     * The new total is stored before the event is queued, so the next call counts from here. A
     * total lower than the stored one gives a negative value.
     */
    fun trackAppPlayingTime() {
        val currentTotalPlayingTime = PlaybackStats.totalPlayingTime

        val lastSentTime = tinyDB.preferences.getLong(
            "last_sent_total_app_playing_time", 0L)

        val timeDifferenceMinutes = (currentTotalPlayingTime - lastSentTime) / 60.0
        tinyDB.putLong(
            "last_sent_total_app_playing_time",
            currentTotalPlayingTime)
        launch(
            PlayingTimeEvent(
                playedMinutes = timeDifferenceMinutes,
            )
        )
    }

    /**
     * Generic path for most events: wraps the name and params in CustomEventLogger with mode 0 and
     * queues it.
     */
    fun trackEvent(
        eventName: String,
        params: Map<String, Any?>
    ) {
        launch(CustomEventLogger(eventName, params, 0) )
    }

    fun trackScreenEvent(screenName: String) {
        launch(
            ScreenViewEvent(screenName, 0)
        )
    }

    /**
     * Counts a video as played once its watched seconds reach 40% of its length, rounded up and
     * capped at 5. Example: 8000 ms gives 8 s, and 3.2 rounds up to 4; 60000 ms gives 24, which is
     * capped at 5. Under one second the threshold is 0, so any playback counts.
     */
    fun trackVideoPlayed(
        duration: Long,
        repeatMode: Int?
    ) {
        val seconds = duration / 1000
        val percentageDuration = seconds * 0.40
        val totalLimitToSend = min(ceil(percentageDuration).roundToInt(), 5)

        if(PlaybackStats.currentVideoPlayedTimeInSec >= totalLimitToSend) {
            // The counter is raised before the props are built, so total_videos_played includes
            // this video.
            PlaybackStats.totalVideosPlayed ++
            val repeatStatus = when (repeatMode) {
                Player.REPEAT_MODE_ONE -> "repeat_one"
                Player.REPEAT_MODE_ALL -> "repeat_all"
                else -> "repeat_off"
            }
            // DateUtils formats video_duration as MM:SS, or as H:MM:SS from one hour up. hour is
            // the local hour, 0 to 23, at the time of the call.
            val props = linkedMapOf(
                "video_duration" to DateUtils.formatElapsedTime(seconds),
                "orientation" to PlayerGlobals.orientation,
                "repeat_status" to repeatStatus,
                "hour" to Calendar.getInstance().get(Calendar.HOUR_OF_DAY).toString(),
                "total_played_minutes" to (PlaybackStats.totalPlayingTime / 60).toString(),
                "total_videos_played" to PlaybackStats.totalVideosPlayed.toString()
            )

            trackEvent("video_played",props)


            // The same totals are also set as user properties under these names.
            recordTitleAndUrl("total_played_minutes", (PlaybackStats.totalPlayingTime / 60).toString())
            recordTitleAndUrl("total_videos_played", PlaybackStats.totalVideosPlayed.toString())
        }
    }

    fun trackAdLoaded (
        adPlacement: AdPlacement2,
        adType: String,
        adNetworkName: String,
        waterfallName: String,
        mediatedNetworkName: String,
        adUnitID: String,
        adLoadTimeMS: Long
    ) {
        // The arguments go to the event in the same order: adNetworkName is sent as
        // ad_network_name, waterfallName as waterfall_name and mediatedNetworkName as
        // mediated_network_name.
        launch(
            AdClickedEvent(
                placement = adPlacement,
                adType = adType,
                networkName = adNetworkName,
                waterfall = waterfallName,
                mediatedNetwork = mediatedNetworkName,
                adUnitId = adUnitID,
                timeToClick = adLoadTimeMS,
            )
        )
    }

    fun trackAdEvent(
        adPlacement: AdPlacement2,
        adType: String,
        adNetworkName: String,
        waterfallName: String,
        mediatedNetworkName: String,
        adUnitID: String,
        isFirstShowAfterLoad: Boolean,
        adLoadToImpressionTimeMS: Long
    ) {
        // isFirstShowAfterLoad is passed as isFirstActivityImpression, and the other arguments
        // follow the same order as trackAdLoaded.
        launch(
            AdImpressionEvent(
                placement = adPlacement,
                adType = adType,
                networkName = adNetworkName,
                waterfall = waterfallName,
                mediatedNetwork = mediatedNetworkName,
                adUnitId = adUnitID,
                isFirstActivityImpression = isFirstShowAfterLoad,
                timeFromLoadStart = adLoadToImpressionTimeMS,
            )
        )
    }

    fun trackItemCount(
        count: Int,
        event: String,
        source: String
    ) {
        val props = linkedMapOf(
            "origin" to source,
            "item_count" to count.toString(),

        )
        trackEvent(event,props)
    }

    fun trackNavigationDrawerUsed(
        actionType: String,
        launchOutcome: String? = null
    ) {

        val props = linkedMapOf(
            "action_type" to actionType,
            )
        // launch_outcome is added only when it is given, so the key is then absent rather than
        // null.
        launchOutcome?.let { props["launch_outcome"] = it }
        trackEvent("home_navigation_drawer_used", props)
    }

    fun trackRatePromptResponse(
        source: String,
        autoAttempt: Int?,
        actionType: String,
        rating: Float,
        isRepeat: Boolean,
        isInternetAvailable: Boolean,
        installedFromPlay: Boolean,
        storeRedirect: String? = null
    ) {
        val props = linkedMapOf<String, String?>(
            "source" to  source,
        )
        // auto_attempt is added only when non-null, but when present it stays second, because the
        // later keys are inserted after it.
        autoAttempt?.let { props["auto_attempt"] = it.toString() }
        props["action_type"] = actionType
        props["rating"] = rating.toString()
        props["is_repeat"] = isRepeat.toString()
        props["is_internet_available"] = isInternetAvailable.toString()
        props["installed_from_play"] = installedFromPlay.toString()

        storeRedirect?.let { props["store_redirect"] = it }

        // Sent through trackLinkedEvent, whose map holds String? values, rather than through
        // trackEvent.
        trackLinkedEvent("rate_prompt_response", props)
    }

    /**
     * Reasons already reported in this process, kept in first-seen order; nothing in this object
     * removes entries.
     */
    private val suppressedReasons = LinkedHashSet<String>()
    fun trackRatePromptSuppressedOnce(
        autoAttempt: Int,
        reason: String
    ) {
        // Only the first call for each reason is sent; the autoAttempt from later calls with the
        // same reason is dropped.
        if(!suppressedReasons.add(reason)) return
        val props = linkedMapOf(
            "reason" to reason,
            "auto_attempt" to  autoAttempt.toString()
        )
        trackEvent("rate_prompt_suppressed", props)
    }

    fun trackStorePurchaseFailure(
        productId: String,
        reason: String
    ) {
        // Network state is read now, on the caller's thread, before the event is queued.
        val props = linkedMapOf<String, String?>(
            "product_id" to  productId,
            "failure_reason" to  reason,
            "is_internet_available" to  getNetworkStatus(),
        )
        trackLinkedEvent("store_purchase_failure", props)
    }

    fun trackLinkedEvent(eventName: String, props: Map<String, String?>  ) {
        // This argument order adds is_internet_validated to the props.
        launch(EventTrackerTask(
            props,
            eventName
            ))
    }



    fun trackStoreContinueClick(productId: String) {
        val props = linkedMapOf<String, String?>(
            "product_id" to productId,
            "is_internet_available" to  getNetworkStatus(),

            )
        trackLinkedEvent("store_continue_click", props)
    }

    fun trackStorePageLoadFailed() {
        val props = linkedMapOf<String, String?>(
            "failure_reason" to "product_query_failed",
            "is_internet_available" to  getNetworkStatus(),
            )
        trackLinkedEvent("store_page_load_failed", props)
    }

    /**
     * Sends on every call; trackStoragePromptShown is the path that drops repeats.
     */
    fun trackStoragePrompt(
        surface: String,
        action: String,
        sourceScreen: String
    ) {
        trackEvent(
                "storage_access_prompt",
                mapOf(
                        "surface" to  surface,
                        "action" to  action,
                        "source_screen" to sourceScreen
                )
        )
    }

    fun trackRatePromptSuppressed(adPlacement: String, adType: String) {
        trackEvent(
            "rate_prompt_ad_suppressed",
            mapOf(
                "ad_placement" to adPlacement,
                "ad_type" to adType))
    }

    fun trackAdPaidRevenue(
        adPlacement: AdPlacement2,
        adType: String,
        adName: String,
        networkName: String,
        adValue: AdValue,
        responseInfo: AdapterResponseInfo?
    ) {
        // adName is sent as waterfall_name and networkName as ad_unit_name.
        launch(AdRevenueTracker(
                adValue = adValue,
                placement = adPlacement,
                responseInfo = responseInfo,
                adUnitId = networkName,
                adType = adType,
                waterfallName = adName,
                mode = 0
        ))
    }

    /**
     * Queued with the MaxAd object itself rather than with fields taken from it.
     */
    fun trackMaxAdEvent(adPlacement: AdPlacement2, adType: String, adName: String, ad: MaxAd) {
        launch(AdImpressionRevenue( adPlacement,  ad, adType, adName, 0))
    }

    fun trackPlayerAction(
        actionType: String,
    ) {
        val props = linkedMapOf(
            "action_type" to actionType,
        )
        trackEvent("player_action", props)

    }

    fun trackBannerInteraction(
        interactionItem: String,
        sourceScreen: String
    ) {
        trackEvent(
            "bg_playback_banner_interaction",
            mapOf(
                "interaction_item" to interactionItem,
                "source_screen" to  sourceScreen
            )
        )
    }

    // Members below are the names other callers use; most hand over to the members above.

    val sensitiveKeys get() = PARAM_REDACTED_KEYS

    /**
     * Sets the property at once, without going through launch.
     */
    fun setUserProperty(key: String, value: String) {
        AnalyticsHelper.setUserProperty(key, value)
    }

    /**
     * submit, post, logScreen, sendEvent, logSessionStartedEvent and logPlayerSession each do
     * exactly what launch does.
     */
    fun submit(block: () -> Any?) = launch(block)

    fun post(block: () -> Any?) = launch(block)

    fun logScreen(event: () -> Any?) = launch(event)

    fun sendEvent(event: () -> Any?) = launch(event)

    fun logSessionStartedEvent(event: () -> Any?) = launch(event)

    fun logAnalyticsEvent(event: CustomEventLogger) = launch(event)

    fun logBannerInteraction(interactionItem: String, sourceScreen: String) =
        trackBannerInteraction(interactionItem, sourceScreen)

    fun logVideoPlayed(source: String, position: Int, listSize: Int, sortEnabled: Boolean) =
        trackVideoClick(source, position, listSize, sortEnabled)

    fun logActionEvent(count: Int, event: String, source: String) = trackItemCount(count, event, source)

    fun countParams(count: Int) = buildDownloadProps(count)

    // The prompt was not shown; the reason is reported once per process.
    fun trackRateUsPrompt(autoAttempt: Int, reason: String) = trackRatePromptSuppressedOnce(autoAttempt, reason)

    // Recorded as a user property and a crash key, like recordTitleAndUrl.
    fun trackUserAttribute(name: String, value: String) = recordTitleAndUrl(name, value)

    // An ad skipped because the rate prompt is due.
    fun trackAdSkipped(adPlacement: String, adType: String) = trackRatePromptSuppressed(adPlacement, adType)

    fun logPlayerAction(actionType: String) = trackPlayerAction(actionType)

    fun logPlayerSession(event: () -> Any?) = launch(event)

    fun logVideoClosed(duration: Long, repeatMode: Int?) = trackVideoPlayed(duration, repeatMode)

    // Sends the playing time gathered since the last report.
    fun flush() = trackAppPlayingTime()

    fun deviceName() = getDeviceName()

    /**
     * Runs at once, like setUserProperty: the count goes out as text under videos_count.
     */
    fun setTotalVideosCountProperty(count: Int) {
        setUserProperty("videos_count", count.toString())
    }

    // About 1 in 10 sweeps is sent at random; sweeps with changes or a TRUNCATED or
    // PERMISSION_LOST outcome are always sent.
    fun sendMediaSweepEvent(event: SweepEvent) {
        // A number is drawn on every call, even when the event would be sent anyway.
        val sampled = Random.nextInt(10) == 0
        val isSuspicious = event.outcome == SweepOutcome.TRUNCATED || event.outcome == SweepOutcome.PERMISSION_LOST
        if (event.changed || isSuspicious || sampled) {
            val params = mapOf(
                "trigger" to event.trigger,
                "outcome" to event.outcome.value,
                "scanned_bucket" to when {
                    // Example: 300 scanned items give "201_1k", and 5001 give "over_5k".
                    event.scannedCount <= 0 -> "0"
                    event.scannedCount <= 50 -> "1_50"
                    event.scannedCount <= 200 -> "51_200"
                    event.scannedCount <= 1000 -> "201_1k"
                    event.scannedCount <= 5000 -> "1k_5k"
                    else -> "over_5k"
                },
                "stale_bucket" to countBucket(event.staleCount),
                "unavailable_bucket" to countBucket(event.unavailableCount),
                "duration_bucket" to durationBucket(event.durationMs),
                "denied_bucket" to countBucket(event.deniedCount),
                "unknown_bucket" to countBucket(event.unknownCount),
                "changed" to event.changed.toString(),
            )
            launch(EventTrackerTask("media_sweep", params))
        }
    }

    /**
     * Sent on every call, without the sampling used for sweeps. Example: 12 records give "6_20",
     * and 0 or fewer give "0".
     */
    fun sendMediaRepairEvent(reason: RemovalReason, recordsAffected: Int) {
        val params = mapOf(
            "result" to reason.value,
            "paths_bucket" to when {
                recordsAffected <= 0 -> "0"
                recordsAffected <= 5 -> "1_5"
                recordsAffected <= 20 -> "6_20"
                recordsAffected <= 100 -> "21_100"
                recordsAffected <= 1000 -> "101_1000"
                else -> "over_1000"
            },
        )
        launch(EventTrackerTask("media_repair", params))
    }

    // Elapsed time and the counts may be absent; they are then sent as "na".
    fun sendMediaRescanEvent(record: ScanRecord) {
        val params = mapOf(
            "mode" to record.mode.value,
            "outcome" to record.outcome.value,
            "duration_bucket" to (record.elapsedMs?.let { durationBucket(it) } ?: "na"),
            "new_bucket" to (record.scannedCount?.let { countBucket(it) } ?: "na"),
            "removed_bucket" to (record.changedCount?.let { countBucket(it) } ?: "na"),
        )
        launch(EventTrackerTask("media_rescan", params))
    }

    /**
     * The counts go as text; endError is passed as it is, without toString.
     */
    fun sendDamagedMediaPlaybackEvent(summary: DamageSummary) {
        val data = LinkedHashMap<String, Any?>()
        data["damaged_spots"] = summary.damagedSpots.toString()
        data["affected_seconds"] = summary.affectedSeconds.toString()
        data["watched_past_damage"] = summary.watchedPastDamage.toString()
        data["end_error"] = summary.endError
        trackEvent("damaged_media_playback", data)
    }

    /**
     * Overload chosen by its three parameters: it queues AdRequestEvent with the connectivity
     * flag, the impression count and mode 0.
     */
    fun trackAdLoaded(adPlacement: AdPlacement2, isInternetAvailable: Boolean, impressionCount: Int) {
        launch(AdRequestEvent(adPlacement, isInternetAvailable, impressionCount, 0))
    }

    fun trackAdClicked(
        adPlacement: AdPlacement2,
        adType: String,
        adNetworkName: String,
        waterfallName: String,
        mediatedNetworkName: String,
        adUnitID: String,
        timeFromImpressionMS: Long
    ) {
        // Arguments are passed by position, in declaration order.
        launch(AdClickedEvent(adPlacement, adType, adNetworkName, waterfallName, mediatedNetworkName, adUnitID, timeFromImpressionMS))
    }

    fun trackAdImpression(
        adPlacement: AdPlacement2,
        adType: String,
        adNetworkName: String,
        waterfallName: String,
        mediatedNetworkName: String,
        adUnitID: String,
        isFirstShowAfterLoad: Boolean,
        adLoadToImpressionTimeMS: Long
    ) = trackAdEvent(adPlacement, adType, adNetworkName, waterfallName, mediatedNetworkName, adUnitID,
        isFirstShowAfterLoad, adLoadToImpressionTimeMS)

    // Load and display failures of one waterfall step are only written to the log.
    fun trackAdLoadError(adPlacement: String, position: Int, mediatedNetworkName: String, error: String?) {
        // logEvent runs on the event scope here rather than inline, so these lines keep their
        // place among queued events. A null error prints as N/A, and the line is capped at 500
        // characters.
        launch { logEvent("ad_load_error", linkedMapOf("ad_placement" to adPlacement,
            "waterfall_position" to position.toString(), "mediated_network_name" to mediatedNetworkName, "error" to error)) }
    }

    /**
     * Same shape as trackAdLoadError, under the event name ad_display_error.
     */
    fun trackAdDisplayError(adPlacement: String, position: Int, mediatedNetworkName: String, error: String?) {
        launch { logEvent("ad_display_error", linkedMapOf("ad_placement" to adPlacement,
            "waterfall_position" to position.toString(), "mediated_network_name" to mediatedNetworkName, "error" to error)) }
    }
}
