/*
 * Wraps an ExoPlayer and its DefaultTrackSelector for a player activity: it keeps the playlist and
 * the selected item in LiveData, moves between items, lists and picks audio and subtitle tracks,
 * and attaches an external subtitle file by rebuilding media items. Type indexes are turned into
 * media3 track types through PlayerGlobals.trackTypes. Every selector change starts from a builder
 * of the current parameters, so settings it does not touch are kept. trackSelector is lateinit and
 * must be assigned before any track method runs, while player calls are skipped when player is
 * null. play and pause write PlayerGlobals.isPrepared, and addSubtitle reads
 * PlayerGlobals.pausedByUser.
 */
package app.player2

import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.DefaultTrackNameProvider
import app.analytics.EventManager
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity
import state.PlayerGlobals
import mediaitem.toMediaItemBuilder
import mediaitem.toSubtitleConfiguration
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale
import pi.logger.LogHelper
import app.media.tracks.AudioTrack
import app.media.tracks.AudioType
import app.media.tracks.SubtitleTrack
import app.media.tracks.SubtitleType
import app.media.tracks.VideoMetaData

class TrackController(val activity: PlayerActivity) {

    var player: ExoPlayer? = null

    /**
     * When true, resume reloads the current item from 0 instead of just playing; resume clears it
     * once the player reports a valid index.
     */
    var resumePending: Boolean = false
    /**
     * Playlist, read as an ArrayList by seekTo and SelectTrackTask; addSubtitle treats null or
     * empty as single-item mode.
     */
    val itemsLiveData: MutableLiveData<Any?> = MutableLiveData()
    /**
     * Item shown as current; in single-item mode addSubtitle reads it as VideoMetaData.
     */
    val currentItem: MutableLiveData<Any?> = MutableLiveData()

    lateinit var trackSelector: DefaultTrackSelector
    var playerListener: Player.Listener? = null
    var lastActivity: PlayerActivity? = null
    var hostActivity: PlayerActivity? = null

    /**
     * Lets seekTo move work from a background thread onto the main thread.
     */
    val mainHandler: Handler = Handler(Looper.getMainLooper())

    init {
        ArrayList<Any>()
        activity.applicationContext
    }

    /**
     * Makes the file at absolutePath the only subtitle configuration of the current item and
     * reloads at the same index and position. With a non-empty playlist every item is copied and
     * only the current one replaced; otherwise the VideoMetaData in currentItem is rebuilt into a
     * single media item. A NullPointerException inside is logged, not thrown.
     */
    fun addSubtitle(absolutePath: String) {
        val playerLiveData = currentItem
        val msg = "addSubtitle() :: subtitle path - $absolutePath"
        LogHelper.logVerbose(logTag, msg)

        try {
            val items = itemsLiveData.value as Collection<*>?
            if (items != null && !items.isEmpty()) {
                // Captured before the playlist is replaced, so playback can come back to the same
                // item and offset.
                val currentItemIndex = getCurrentWindowIndex()
                val currentPosition = getCurrentPosition()
                val repeatMode = getRepeatMode()
                // Returns before the repeat mode or subtitle state has been touched.
                val currentPlayer = player ?: return

                val mediaItem = currentPlayer.getMediaItemAt(currentItemIndex) ?: return
                val uBuilder = mediaItem.buildUpon()
                uBuilder.setSubtitleConfigurations(listOf(absolutePath.toSubtitleConfiguration()))
                val build = uBuilder.build()

                // Temporarily reset while the playlist is rebuilt, restored afterwards
                if (repeatMode != null && repeatMode != Player.REPEAT_MODE_OFF) {
                    player?.repeatMode = Player.REPEAT_MODE_OFF
                }

                // Re-enables subtitle renderers first, in case disableTrackType or
                // setSubtitleEnabled(false) had switched them off.
                setSubtitleEnabled(true)

                player?.let { p ->
                    val arrayList = ArrayList<MediaItem>(p.mediaItemCount)
                    val size = p.mediaItemCount
                    for (i in 0 until size) {
                        val item = if (i == currentItemIndex) {
                            build
                        } else {
                            p.getMediaItemAt(i)!!
                        }
                        arrayList.add(item)
                    }

                    // Replaces the whole playlist but starts at the captured item and offset;
                    // index 2 at 45000 ms resumes item 2 at 45 s.
                    p.setMediaItems(arrayList, currentItemIndex, currentPosition)
                    p.prepare()
                }

                // Restores the mode saved before the rebuild.
                if (repeatMode != null && repeatMode != Player.REPEAT_MODE_OFF) {
                    player?.repeatMode = repeatMode
                }
            } else if (playerLiveData.value != null) {
                // Without a playlist, the current item is turned into a fresh media item carrying
                // the subtitle and replaces the player's contents at the current position.
                val videoItem = playerLiveData.value as VideoMetaData? ?: return

                setSubtitleEnabled(true)
                // Setting the same value again still notifies currentItem's observers.
                playerLiveData.value = videoItem

                val builder = videoItem.toMediaItemBuilder()
                builder.setSubtitleConfigurations(listOf(absolutePath.toSubtitleConfiguration()))
                val subtitledItem = builder.build()

                player?.setMediaItem(subtitledItem, getCurrentPosition())
                player?.prepare()
                PlayerGlobals.isPrepared = true
            }

            // Playback restarts unless the user paused it.
            if (!PlayerGlobals.pausedByUser) {
                play()
            }
        } catch (e: NullPointerException) {
            val error = "NPE occurred while executing addSubtitle() "
            LogHelper.logWarningWithException(e, logTag, error)
        }
    }

    /**
     * Clears overrides and disables each renderer whose type equals
     * PlayerGlobals.trackTypes[type]; does nothing before tracks are mapped.
     */
    fun disableTrackType(type: Int) {
        val mapped = trackSelector.currentMappedTrackInfo ?: return

        val parameters = trackSelector.parameters
        val jBuilder = parameters.buildUpon()

        for (i1 in 0 until mapped.rendererCount) {
            val trackType = mapped.getRendererType(i1)
            if (trackType == PlayerGlobals.trackTypes[type]) {
                jBuilder.clearOverridesOfType(trackType)
                jBuilder.setRendererDisabled(i1, true)
            }
        }
        trackSelector.setParameters(jBuilder.build())
    }

    /**
     * Both getters return 0 without a player, which addSubtitle then uses as item index and
     * position.
     */
    fun getCurrentWindowIndex(): Int {
        return player?.currentMediaItemIndex ?: 0
    }

    fun getCurrentPosition(): Long {
        return player?.getCurrentPosition() ?: 0L
    }

    /**
     * type is used both as the renderer index for getTrackGroups and as the index into
     * PlayerGlobals.trackTypes. Each supported format with a non-empty id that is not an external
     * subtitle becomes an AudioTrack for type 1 or a SubtitleTrack for type 2, storing the group
     * index i, not the format index j. Unsupported formats are not listed; they log a
     * track_format_not_supported event when a mime type and hostActivity are present.
     */
    fun getTracks(type: Int): ArrayList<Any> {
        val list = ArrayList<Any>()

        val mapped = trackSelector.currentMappedTrackInfo
        if (mapped != null) {
            val group = mapped.getTrackGroups(type)

            for (i in 0 until group.length) {
                val trackGroup = group.get(i)

                for (j in 0 until trackGroup.length) {
                    val format = trackGroup.getFormat(j)
                    val label = "${format.language}"

                    // A null language becomes the text "null" in the template. "null" and "und"
                    // fall back to the track name provider instead of a locale name.
                    val languageDisplayName = if (!label.equals("null", false) &&
                        !label.equals("und", false)) {
                        Locale(label).displayLanguage
                    } else {
                        DefaultTrackNameProvider(activity.resources).getTrackName(format)
                    }

                    // The low three bits hold the format support level; only 4 (C.FORMAT_HANDLED)
                    // counts as supported, so lower levels and formats exceeding capabilities are
                    // dropped.
                    val isSupported = (mapped.getTrackSupport(type, i, j) and 7) == 4

                    // Whether this format is currently selected in a group of the same track type
                    var isSelected = false
                    val currentTracks = player?.currentTracks
                    if (currentTracks != null) {
                        val iterator = currentTracks.groups.listIterator(0)
                        search@ while (iterator.hasNext()) {
                            val tracksGroup = iterator.next()
                            if (tracksGroup.mediaTrackGroup.type == PlayerGlobals.trackTypes[type]) {
                                for (k in 0 until tracksGroup.length) {
                                    // Formats are matched by equality, so an equal format in
                                    // another group of the same type also marks this one selected.
                                    if (tracksGroup.isTrackSelected(k) && tracksGroup.getTrackFormat(k) == format) {
                                        isSelected = true
                                        break@search
                                    }
                                }
                            }
                        }
                    }

                    val formatId = format.id
                    // Subtitles added through addSubtitle() are not listed as embedded tracks
                    val isExternal = type == 2 && formatId != null &&
                        (formatId == "pi_external_subtitle" || formatId.endsWith(":pi_external_subtitle", false))

                    if (!isSupported) {
                        val mimeType = format.sampleMimeType
                        if (mimeType != null && hostActivity != null) {
                            val mode = if (type == 1) "audio" else "subtitle"
                            val eventName = "track_format_not_supported"
                            val paramsMap = LinkedHashMap<String, String>()
                            paramsMap["track_type"] = mode
                            paramsMap["format"] = mimeType
                            EventManager.logEvent(eventName, paramsMap)
                        }
                    } else if (formatId != null && formatId.isNotEmpty() && !isExternal) {
                        if (type == 1) {
                            list.add(AudioTrack(i, AudioType.EMBEDDED_AUDIO, languageDisplayName, isSelected))
                        } else if (type == 2) {
                            list.add(SubtitleTrack(i, SubtitleType.EMBEDDED_SUBTITLE, languageDisplayName, isSelected))
                        }
                    }
                }
            }
        }
        return list
    }

    /**
     * null without a player, which lets addSubtitle skip saving and restoring the repeat mode.
     */
    fun getRepeatMode(): Int? {
        val p = player
        return if (p != null) {
            p.repeatMode
        } else {
            null
        }
    }

    /**
     * Turns every subtitle-type renderer on or off, leaving overrides untouched; does nothing
     * before tracks are mapped.
     */
    fun setSubtitleEnabled(enabled: Boolean) {
        val mapped = trackSelector.currentMappedTrackInfo ?: return

        val parameters = trackSelector.parameters
        val jBuilder = parameters.buildUpon()

        for (i in 0 until mapped.rendererCount) {
            if (mapped.getRendererType(i) == PlayerGlobals.trackTypes[2]) {
                jBuilder.setRendererDisabled(i, !enabled)
            }
        }
        trackSelector.setParameters(jBuilder.build())
    }

    /**
     * With resumePending it seeks to the start of the current item and prepares again, but does
     * not set playWhenReady; the flag stays set without a player or when the index is -1.
     * Otherwise it only calls play on the player.
     */
    fun resume() {
        if (resumePending) {
            player?.let { p ->
                val windowIndex = p.currentMediaItemIndex
                if (windowIndex != -1) {
                    p.seekTo(windowIndex, 0L)
                    p.prepare()
                    resumePending = false
                }
            }
        } else {
            player?.play()
        }
    }

    /**
     * Keeps the loaded media; isPrepared is cleared here and set again by play.
     */
    fun pause() {
        player?.playWhenReady = false
        PlayerGlobals.isPrepared = false
    }

    fun play() {
        player?.playWhenReady = true
        PlayerGlobals.isPrepared = true
    }

    /**
     * LiveData.setValue must run on the main thread, so calls from other threads are posted as a
     * SelectTrackTask that does the same work later.
     */
    fun seekTo(index: Int, position: Long) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            val size = (itemsLiveData.value as ArrayList<*>?)?.size ?: 0

            // An out-of-range index falls back to item 0 with the requested position; with 3
            // items, index 4 or -1 seeks to item 0.
            if (index < size && index >= 0) {
                if ((itemsLiveData.value as ArrayList<*>?) != null) {
                    currentItem.value = (itemsLiveData.value as ArrayList<*>)[index]
                }
                player?.seekTo(index, position)
            } else {
                if ((itemsLiveData.value as ArrayList<*>?) != null) {
                    currentItem.value = (itemsLiveData.value as ArrayList<*>)[0]
                }
                player?.seekTo(0, position)
            }
        } else {
            val task = SelectTrackTask(index, this, position)
            mainHandler.post(task)
        }
    }

    /** Moves to the start of the next item, through [seekTo] so currentItem follows. */
    fun next() {
        val nextIndex = player?.nextMediaItemIndex ?: return
        if (nextIndex != C.INDEX_UNSET) {
            seekTo(nextIndex, 0L)
        }
    }

    /**
     * For each renderer of the requested type, replaces existing overrides of that type with one
     * choosing group trackIndex and enables the renderer. trackIndex is a group index, matching
     * the index getTracks stores. An index at or past the group count is only logged.
     */
    fun selectTrack(type: Int, trackIndex: Int) {
        val mapped = trackSelector.currentMappedTrackInfo
        if (mapped != null) {
            for (i1 in 0 until mapped.rendererCount) {
                val trackType = mapped.getRendererType(i1)
                if (trackType == PlayerGlobals.trackTypes[type]) {
                    val group = mapped.getTrackGroups(i1)
                    val groupSize = group.length

                    if (trackIndex < groupSize) {
                        val parameters = trackSelector.parameters

                        val jBuilder = parameters.buildUpon()
                        jBuilder.clearOverridesOfType(trackType)
                        jBuilder.setRendererDisabled(i1, false)

                        // listOf(0) selects only the first track inside the chosen group.
                        val newOverride = TrackSelectionOverride(group.get(trackIndex), listOf(0))
                        jBuilder.addOverride(newOverride)

                        trackSelector.setParameters(jBuilder.build())
                    } else {
                        val errMsg = "setTrack() :: something wrong. trackGroup size = $groupSize, trackID = $trackIndex"
                        LogHelper.logError(logTag, errMsg)
                    }
                }
            }
        }
    }

    /**
     * Scales video to fit the output surface; does nothing without a player.
     */
    fun scaleVideoToFit() {
        val p = player ?: return
        p.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT
    }

    companion object {
        val logTag: String = LogHelper.toLogTag("PiVideoPlayer")
    }
}
