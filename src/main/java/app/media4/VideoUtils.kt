/*
 * Helpers for playback and list screens. They map player error codes to failure reasons; format
 * durations, sizes and dates; find an unsupported video track; build styled caption text; resolve
 * MediaStore URIs; and check installer and network state. Several properties read and write
 * PlaybackStats directly, so VideoUtils and PlaybackStats always see the same counters. Resume
 * position, subtitle path and queue trimming combine stored preferences, the video_records table
 * and remote config values.
 */
package app.media4

import android.annotation.SuppressLint
import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.support.v4.media.session.tinyDB
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.source.UnrecognizedInputFormatException
import app.billing2.BillingManager
import app.media.tracks.VideoMetaData
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.VideoApplication
import app.wrapper.RateUsConfig
import app.model.MediaItem
import playback.getPosition
import util.PlaybackStats
import playback.FailureReason
import java.io.EOFException
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

object VideoUtils {

    var totalDuration: Long = 0

    /** The rate-us schedule's clock: the seconds of video played in all (PlaybackStats' total). */
    val currentTimeSec: Long
        get() = PlaybackStats.totalPlayingTime

    @JvmField
    var initialized: Boolean = false

    /** The seconds of video played in all; the player's timer adds one a second. Kept in PlaybackStats. */
    var lastClickTime: Long
        get() = PlaybackStats.totalPlayingTime
        set(value) { PlaybackStats.totalPlayingTime = value }

    /** The seconds the current video has played (-1 when a new one starts). Kept in PlaybackStats. */
    var lastPlayedId: Long
        get() = PlaybackStats.currentVideoPlayedTimeInSec
        set(value) { PlaybackStats.currentVideoPlayedTimeInSec = value }

    /** The number of videos played in all. Kept in PlaybackStats. */
    var lastRefreshTime: Long
        get() = PlaybackStats.totalVideosPlayed
        set(value) { PlaybackStats.totalVideosPlayed = value }

    /**
     * Indexed by Calendar.MONTH, which runs from 0 for January to 11, so the array needs exactly
     * twelve entries in calendar order.
     */
    private val MONTH_NAMES: Array<String> =
        arrayOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec")

    /**
     * getColumnIndex returns -1 for an unknown column, so any index from 0 up means the cursor has
     * it.
     */
    fun Cursor.hasColumn(columnName: String): Boolean = getColumnIndex(columnName) > -1

    /**
     * Checks run top to bottom and the first match wins, so a missing-file or permission code is
     * reported as such even when error is 0. Otherwise, error 0 with any code under 4000 is EMPTY
     * before the EOF and format checks; Media3 groups IO codes in the 2000s and parsing codes in
     * the 3000s. For example, IO_UNSPECIFIED with message "EOFException" gives EMPTY when error is
     * 0 and INCOMPLETE when it is 5.
     */
    fun toErrorType(errorCode: Int, error: Long, message: String?): FailureReason {
        return when {
            errorCode == PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND -> FailureReason.MISSING
            errorCode == PlaybackException.ERROR_CODE_IO_NO_PERMISSION -> FailureReason.PERMISSION

            error == 0.toLong() && errorCode < 4000 -> FailureReason.EMPTY

            // message must equal the bare simple class name, so a longer message text or another
            // class name does not match.
            errorCode == PlaybackException.ERROR_CODE_IO_UNSPECIFIED && message == EOFException::class.java.simpleName -> FailureReason.INCOMPLETE

            errorCode == PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED && message == UnrecognizedInputFormatException::class.java.simpleName -> FailureReason.UNRECOGNIZED

            errorCode == PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED -> FailureReason.MALFORMED

            // A read position out of range is grouped with a malformed container.
            errorCode == PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE -> FailureReason.MALFORMED

            else -> FailureReason.NONE
        }
    }

    /**
     * Splits milliseconds into whole hours, minutes and seconds, dropping any remainder, and picks
     * the pattern by length. For example, 3725000 gives "1:02:05", 605000 gives "10:05" and 65000
     * gives "1:05". The lint is suppressed because String.format here uses the device locale.
     */
    @SuppressLint("DefaultLocale")
    fun formatDuration(duration: Long): String {
        val seconds = (duration / 1000).toInt() % 60
        val minutes = (duration / (1000 * 60) % 60).toInt()
        val hours = (duration / (1000 * 60 * 60)).toInt()
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds)
        } else if (minutes > 9) {
            return String.format("%02d:%02d", minutes, seconds)
        } else {
            return String.format("%01d:%02d", minutes, seconds)
        }
    }

    /** A file size for the list rows, e.g. 512 gives "512 B", 1536 gives "1.5 KB", 10485760 "10.0 MB". */
    fun formatSize(size: Long): String {
        // Sizes under 1024 stay in bytes with no fraction.
        if (size < 1024) return "$size B"
        val units = arrayOf("KB", "MB", "GB", "TB")
        var value = size / 1024.0
        var unit = 0
        // Divides by 1024 until the value is under 1024 or the unit reaches TB, so larger sizes
        // stay in TB; for example, 1024 TB prints "1024.0 TB".
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        // Locale.US keeps a dot as the decimal separator whatever the device language.
        return String.format(java.util.Locale.US, "%.1f %s", value, units[unit])
    }

    /**
     * Finds an unsupported video track among the video tracks.
     * - If any video track is selected, {@code null} is returned.
     * - If any video track has a support level other than an unsupported type or
     * subtype, {@code null} is returned.
     * - Otherwise the first video track is returned.
     *
     * @param tracks Tracks to check.
     * @return The first video track {@link Format} with its {@link FormatSupport},
     * or {@code null} if the video tracks don't match the rules above.
     */
    fun findVideoTrack(tracks: Tracks): UnsupportedVideoTrack? {
        // Collects only the video groups; audio, text and other groups take no part.
        val trackGroups: MutableList<Tracks.Group> = ArrayList()
        for (trackGroup in tracks.groups) {
            if (trackGroup.getMediaTrackGroup().type == C.TRACK_TYPE_VIDEO) {
                trackGroups.add(trackGroup)
            }
        }
        if (trackGroups.isEmpty()) {
            // There are no video tracks.
            return null
        }

        var result: UnsupportedVideoTrack? = null

        // Look for an unsupported video track while none is selected.
        for (trackGroup in trackGroups) {
            // Every track in every video group is checked. One selected or supported track
            // anywhere ends the search with null, even when an earlier unsupported track was
            // already kept.
            for (i in 0 until trackGroup.length) {
                if (trackGroup.isTrackSelected(i)) {
                    return null
                }
                val trackSupport = trackGroup.getTrackSupport(i)
                if (trackSupport != C.FORMAT_UNSUPPORTED_TYPE && trackSupport != C.FORMAT_UNSUPPORTED_SUBTYPE) {
                    return null
                }
                // Only the first unsupported track is kept; later ones must still pass the two
                // checks above.
                if (result == null) {
                    result = UnsupportedVideoTrack(
                        trackGroup.getTrackFormat(i), trackSupport
                    )
                }
            }
        }
        // Stays null when the video groups hold no tracks at all.
        return result
    }

    fun getBillingManager(context: Context): BillingManager {
            // Throws ClassCastException if the application is not a VideoApplication, and
            // NullPointerException if its piBillingManager is null.
            return (context.applicationContext as VideoApplication).piBillingManager!!
        }

    /**
     * Takes a Unix time in seconds as a decimal string. It renders "day month" when the date falls
     * in the current year and "day month year" otherwise, using the default time zone. A
     * non-numeric string throws NumberFormatException.
     */
    fun formatDate(date: String): String {
        if (date.isEmpty()) return ""

        val parsedDate = Date(date.toLong() * 1000)  // seconds to milliseconds

        val dateCal = Calendar.getInstance().apply { time = parsedDate }
        val nowCal = Calendar.getInstance()

        val sameYear = dateCal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR)

        return if (sameYear) {
            "${dateCal.get(Calendar.DAY_OF_MONTH)} ${MONTH_NAMES[dateCal.get(Calendar.MONTH)]}"
        } else {
            "${dateCal.get(Calendar.DAY_OF_MONTH)} ${MONTH_NAMES[dateCal.get(Calendar.MONTH)]} ${dateCal.get(Calendar.YEAR)}"
        }
    }


    /**
     * Formats one string into the caption, then colours the place where it landed. If a
     * translation leaves it out, indexOf gives -1 and the text comes back unstyled.
     */
    fun buildHighlightedText(context: Context): SpannableStringBuilder {
        val strMovComp = context.getString(R.string.we_give_you_the_best_wave_video_player_app)
        val captionText = context.getString(R.string.feedback_only_caption_speed_orange, strMovComp)

        val builder = SpannableStringBuilder(captionText)
        val start = captionText.indexOf(strMovComp)

        if (start != -1) {
            val color = context.getColor(2131099740)
            builder.setSpan(
                ForegroundColorSpan(color),
                start,
                start + strMovComp.length,
                0
            )
        }
        return builder
    }

    fun buildBoldText(context: Context): SpannableStringBuilder {
        val captionText = context.getString(R.string.feedback_caption_speed_orange)
        val builder = SpannableStringBuilder(captionText)
        // The bold run starts at a fixed character offset and covers the rest of the caption.
        val boldStart = 6
        val boldEnd = captionText.length
        builder.setSpan(StyleSpan(Typeface.BOLD), boldStart, boldEnd, 0)
        return builder
    }

    /**
     * The terms phrase is formatted into the sentence and then found again to bold it, so it stays
     * bold wherever a translation places it. No match leaves the text plain.
     */
    fun buildBoldTitleText(context: Context): SpannableStringBuilder {
        val title = context.getString(R.string.terms_and_conditions_agree, context.getString(R.string.terms_condition))
        val boldText = context.getString(R.string.terms_condition)

        val builder = SpannableStringBuilder(title)
        val start = title.indexOf(boldText)
        if (start != -1) {
            val end = start + boldText.length
            builder.setSpan(
                StyleSpan(Typeface.BOLD), start, end, 0
            )
        }
        return builder
    }

    /** The MediaStore content URI of a listed video's file. */
    fun uriForFile(context: Context, videoFile: File): Uri =
        checkNotNull(getMediaUri(context, videoFile)) { "no MediaStore row for $videoFile" }

	/**
	 * Looks up the MediaStore video row whose DATA path equals the file's absolute path and builds
	 * its content URI from the _ID. When no row matches but the file exists, it inserts a new row
	 * holding only that path and returns the insert's URI. Otherwise, or if the insert returns
	 * null, the result is null.
	 */
	fun getMediaUri(context: Context, videoFile: File): Uri? {
        val projection =
            arrayOf(MediaStore.Video.VideoColumns._ID)
        val selectedVideoPath = videoFile.absolutePath
        var uri: Uri? = null
        val cr = context.contentResolver
        val videoURI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val selection = MediaStore.Video.VideoColumns.DATA + "=? "
        val selectionArgs = arrayOf(selectedVideoPath)
        val cursor = cr.query(videoURI, projection, selection, selectionArgs, null)
        if (cursor != null && cursor.moveToFirst()) {
            val columnIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID)
            val id = cursor.getInt(columnIndex)
            // The URI is rebuilt from the external video base path plus the numeric id.
            uri = Uri.withAppendedPath(
                Uri.parse("content://media/external/video/media"), "" + id
            )
        } else if (videoFile.exists()) {
            val values = ContentValues()
            values.put(MediaStore.Video.Media.DATA, selectedVideoPath)
            uri = context.contentResolver.insert(videoURI, values)
        }
        // The cursor is closed on both the found and the not-found paths before returning.
        if (cursor != null && !cursor.isClosed) {
            cursor.close()
        }
        return uri
    }

    /**
     * API 30 and later read the installer from InstallSourceInfo, and older versions use
     * getInstallerPackageName. Only the Play Store's package name counts, so a null or other
     * installer gives false.
     */
    fun isInstalledFromPlayStore(context: Context): Boolean {
        val pm = context.packageManager
        val packageName = context.packageName
        var installerName: String? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                val installSourceInfo = pm.getInstallSourceInfo(packageName)
                installerName = installSourceInfo.installingPackageName
            } catch (e: PackageManager.NameNotFoundException) {
                // Unknown package: the installer stays null
            }
        } else {
            installerName = pm.getInstallerPackageName(packageName)
        }
        return "com.android.vending" == installerName
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    fun isNetworkConnected(context: Context): Boolean {
        val cm = context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = cm.getActiveNetworkInfo()
        return activeNetworkInfo != null && activeNetworkInfo.isConnected()
    }

    /**
     * Returns a text flag. It is "true" or "false" from whether the active network has the
     * VALIDATED capability, "false" when there is no active network, and "unknown" when
     * capabilities are missing or any call throws.
     */
    fun getNotRoamingStatus(context: Context): String {
        return try {
            val cm = context.applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val activeNetwork = cm.activeNetwork
                ?: return "false" // No active network

            val caps: NetworkCapabilities = cm.getNetworkCapabilities(activeNetwork)
                ?: return "unknown" // No capabilities reported

            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED).toString()
        } catch (_: Throwable) {
            "unknown"
        }
    }

    /**
     * Returns the saved resume position, or 0 when resuming is turned off.
     */
    fun getResumePosition(context: Context, title: String, size: Long, duration: Long): Long {
        // The stored choice is read with the off key as default. Only a stored value equal to the
        // off value string turns resuming off; any other choice falls through to getPosition with
        // the application.
        val offOption = context.getString(R.string.resume_option_off_key)
        val pref = context.getString(R.string.resume_options_key)
        val currentOption = tinyDB
            .prefs
            .getString(pref, offOption)
        val isOffOptionSelected = currentOption == context.getString(R.string.resume_option_off_value)
        if (isOffOptionSelected) return 0L
        return getPosition(context.applicationContext as Application, title, size, duration)
    }

    /** Returns the subtitle path only if the record exists AND the file exists, else "". */
    fun getExistingSubtitlePath(metaData: VideoMetaData): String {
        // getSubtitlePath queries the database and asserts it is not on the main thread, so this
        // call must run off it too.
        val path = VideoRecordsUtil.getSubtitlePath(metaData)
        // A path saved for a file that no longer exists is reported as empty too.
        if (path.isEmpty() || !File(path).exists()) return ""
        return path
    }

    /**
     * When `should_trim_video_queue` is on, trims [videoList] to at most
     * `video_queue_max_size` videos on each side of [clickedIndex] and
     * returns the trimmed list with the clicked video's new index.
     */
    @JvmStatic
    fun <T> trimQueueAround(videoList: ArrayList<T>, clickedIndex: Int): Pair<List<T>, Int> {
        // Worked case: with 100 videos, clickedIndex 50 and window 10, start is 40, end is 61, 21
        // videos remain and the new index is 10. With clickedIndex 3, start is 0, end is 14 and
        // the index stays 3. Both bounds are clamped, so the slice never leaves the list.
        val cfg = RateUsConfig
        // With the flag off, the same list instance and index come back unchanged.
        if (!cfg.getBoolean("should_trim_video_queue")) return Pair(videoList, clickedIndex)
        val windowSize = cfg.getInt("video_queue_max_size")
        val start = Math.max(0, clickedIndex - windowSize)
        val end = Math.min(videoList.size, clickedIndex + windowSize + 1)
        // subList is a view of videoList, so it is copied into a new ArrayList to keep the result
        // apart from later changes to the source.
        val trimmed: MutableList<T> = ArrayList<T>(videoList.subList(start, end))
        val newClickIndex = clickedIndex - start
        return Pair(trimmed, newClickIndex)
    }
}

/** The app's billing manager, held by the application. */
val Context.billingManager: BillingManager
    get() = VideoUtils.getBillingManager(this)
