package app.player2

import G1.O_2
import G1.p0_2
import G1.u0_2
import J1.x_2
import N1.G
import app.analytics.EventManager
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.F_2
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity
import app.common.AbstractTextHost
import app.view.AppConstants
import d2.l0_2
import document.DocumentRef
import format.FormatUtils
import g2.i_2
import g2.j
import g2.p_2
import app.util.AppHelpers
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale
import pi.logger.LogHelper
import app.media.tracks.AudioTrack2
import tracks.AudioType
import app.media.tracks.SubtitleTrack
import tracks.SubtitleType
import app.media.tracks.VideoMetaData

/**
 * Drives player and trackSelector for activity. itemsLiveData holds the playlist and currentItem
 * holds the selected entry.
 */
class TrackController(val activity: PlayerActivity) {

    var player: G? = null

    var resumePending: Boolean = false
    val itemsLiveData: F_2<Any?> = F_2()
    val currentItem: F_2<Any?> = F_2()

    lateinit var trackSelector: p_2
    var playerListener: x_2? = null
    var lastActivity: PlayerActivity? = null
    var hostActivity: PlayerActivity? = null

    val mainHandler: Handler = Handler(Looper.getMainLooper())

    init {
        ArrayList<Any>()
        DocumentRef(5)
        activity.applicationContext
    }

    /**
     * Rebuilds the current playlist entry with this subtitle file and re-prepares it. Without a
     * playlist, the single item in currentItem is rebuilt. A NullPointerException is logged and
     * swallowed.
     */
    fun addSubtitle(absolutePath: String) {
        val playerLiveData = currentItem
        val msg = "addSubtitle() :: subtitle path - $absolutePath"
        LogHelper.logVerbose(logTag, msg)

        try {
            val items = itemsLiveData.d() as Collection<*>?
            if (items != null && !items.isEmpty()) {
                val currentItemIndex = getCurrentWindowIndex()
                val currentPosition = getCurrentPosition()
                val audioSessionId = getAudioSessionId()
                // Returns before the audio session or subtitle state has been touched.
                val currentPlayer = player ?: return

                val mediaItem = currentPlayer.d1(currentItemIndex) ?: return
                val uBuilder = mediaItem.a()
                // The subtitle configurations of the item are replaced by this single one.
                uBuilder.h = Q5.O_2.o(AbstractTextHost.listOf(AppHelpers.toSubtitleConfiguration(absolutePath)))
                val build = uBuilder.a()

                // Temporarily reset while the playlist is rebuilt, restored afterwards
                if (audioSessionId != null && audioSessionId != 0) {
                    player?.o0(0)
                }

                // Subtitle renderers are enabled before the rebuild so the new track can be
                // chosen.
                setSubtitleEnabled(true)

                // Only the entry at currentItemIndex is swapped. A missing entry makes !! throw,
                // and the catch below handles it.
                player?.let { p ->
                    val arrayList = ArrayList<O_2>(p.e1())
                    val size = p.e1()
                    for (i in 0 until size) {
                        val item = if (i == currentItemIndex) {
                            build
                        } else {
                            p.d1(i)!!
                        }
                        arrayList.add(item)
                    }

                    // The current index and position are passed so playback resumes where it was.
                    widget.U(arrayList, currentItemIndex, currentPosition)
                    p.prepare()
                }

                if (audioSessionId != null && audioSessionId != 0) {
                    player?.o0(audioSessionId)
                }
            } else if (playerLiveData.d() != null) {
                val videoItem = playerLiveData.d() as VideoMetaData? ?: return

                setSubtitleEnabled(true)
                playerLiveData.l(videoItem)

                val builder = AppHelpers.toMediaItem(videoItem)
                builder.h = Q5.O_2.o(AbstractTextHost.listOf(AppHelpers.toSubtitleConfiguration(absolutePath)))
                val build2 = builder.a()

                player?.d0(build2)
                player?.prepare()
                AppConstants.isReady = true
            }

            // Playback restarts unless isVisible is set.
            if (!AppConstants.isVisible) {
                play()
            }
        } catch (e: NullPointerException) {
            val error = "NPE occurred while executing addSubtitle() "
            LogHelper.logException(logTag, error, e)
        }
    }

    /**
     * The builder starts from the current parameters, so only renderers whose type equals
     * sizeOptions[type] change.
     */
    fun enableTrackType(type: Int) {
        val mapped = trackSelector.c ?: return

        val j1 = trackSelector.f()
        val jBuilder = i_2(j1)

        for (i1 in 0 until mapped.a) {
            val trackType = (mapped.b as IntArray)[i1]
            if (trackType == AppConstants.sizeOptions[type]) {
                jBuilder.m(trackType)
                jBuilder.p(i1, true)
            }
        }
        trackSelector.l(j(jBuilder))
    }

    fun getCurrentWindowIndex(): Int {
        return player?.n0() ?: 0
    }

    fun getCurrentPosition(): Long {
        return player?.getCurrentPosition() ?: 0L
    }

    fun getTracks(type: Int): ArrayList<Any> {
        val list = ArrayList<Any>()

        val mapped = trackSelector.c
        if (mapped != null) {
            val group = (mapped.c as Array<l0_2>)[type]

            for (i in 0 until group.a) {
                val trackGroup = group.a(i)

                for (j in 0 until trackGroup.a) {
                    val format = trackGroup.d[j]
                    val label = "${format.d}"

                    // A null language becomes the text "null" in the template. "null" and "und"
                    // fall back to the X2 label instead of a locale name.
                    val languageDisplayName = if (!ba.d_2.I(label, "null", false) &&
                        !ba.d_2.I(label, "und", false)) {
                        Locale(label).displayLanguage
                    } else {
                        X2.h_2(activity.resources, 0).c(format)
                    }

                    // The low three bits of the support flags must equal 4. Any other value counts
                    // as unsupported.
                    val isSupported = ((mapped.e as Array<Array<IntArray>>)[type][i][j] and 7) == 4

                    // Whether this format is currently selected in a group of the same track type
                    var isSelected = false
                    val currentTracks = player?.g0()
                    if (currentTracks != null) {
                        val iterator = currentTracks.a.listIterator(0)
                        search@ while (iterator.hasNext()) {
                            val tracksGroup = iterator.next() as u0_2
                            if (tracksGroup.b.c == AppConstants.sizeOptions[type]) {
                                for (k in 0 until tracksGroup.a) {
                                    if (tracksGroup.e[k] && tracksGroup.a(k) == format) {
                                        isSelected = true
                                        break@search
                                    }
                                }
                            }
                        }
                    }

                    val formatId = format.a
                    // Subtitles added through addSubtitle() are not listed as embedded tracks
                    val isExternal = type == 2 && formatId != null &&
                        (formatId == "pi_external_subtitle" || ba.k_2.x(formatId, ":pi_external_subtitle", false))

                    // Unsupported tracks are never listed. They are only logged, and only when the
                    // mime type and hostActivity are both set.
                    if (!isSupported) {
                        val mimeType = format.n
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
                            // The group index i is stored, not j. Several formats in one group
                            // produce entries with the same index.
                            list.add(AudioTrack2(i, AudioType.EMBEDDED_AUDIO, languageDisplayName, isSelected))
                        } else if (type == 2) {
                            list.add(SubtitleTrack(i, SubtitleType.EMBEDDED_SUBTITLE, languageDisplayName, isSelected))
                        }
                    }
                }
            }
        }
        return list
    }

    fun getAudioSessionId(): Int? {
        val p = player
        return if (p != null) {
            // Returns null only when no player is set.
            widget.Q1()
            widget.H
        } else {
            null
        }
    }

    /**
     * The flag passed to p is the inverse of enabled, so true clears it for subtitle renderers.
     */
    fun setSubtitleEnabled(enabled: Boolean) {
        val mapped = trackSelector.c ?: return

        val j1 = trackSelector.f()
        val jBuilder = i_2(j1)

        for (i in 0 until mapped.a) {
            if ((mapped.b as IntArray)[i] == AppConstants.sizeOptions[2]) {
                jBuilder.p(i, !enabled)
            }
        }
        trackSelector.l(j(jBuilder))
    }

    fun resume() {
        // The flag stays set while k0 returns -1, so a later resume retries the seek.
        if (resumePending) {
            player?.let { p ->
                val windowIndex = p.k0()
                if (windowIndex != -1) {
                    // Seeks to the start of the window given by k0, then prepares the player
                    // again.
                    p.j1(0L, windowIndex, false)
                    p.prepare()
                    resumePending = false
                }
            }
        } else {
            player?.e0()
        }
    }

    fun pause() {
        player?.W(false)
        AppConstants.isReady = false
    }

    fun play() {
        player?.W(true)
        AppConstants.isReady = true
    }

    fun seekTo(index: Int, position: Long) {
        // Off the main thread, the same bounds logic runs later through a posted SelectTrackTask.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            val size = (itemsLiveData.d() as ArrayList<*>?)?.size ?: 0

            if (index < size && index >= 0) {
                if ((itemsLiveData.d() as ArrayList<*>?) != null) {
                    currentItem.l((itemsLiveData.d() as ArrayList<*>)[index])
                }
                player?.j1(position, index, false)
            } else {
                if ((itemsLiveData.d() as ArrayList<*>?) != null) {
                    currentItem.l((itemsLiveData.d() as ArrayList<*>)[0])
                }
                player?.j1(position, 0, false)
            }
        } else {
            val task = SelectTrackTask(index, this, position)
            mainHandler.post(task)
        }
    }

    fun selectTrack(type: Int, trackIndex: Int) {
        val mapped = trackSelector.c
        if (mapped != null) {
            for (i1 in 0 until mapped.a) {
                val trackType = (mapped.b as IntArray)[i1]
                // Every renderer of the matching type gets its own override, with its own size
                // check.
                if (trackType == AppConstants.sizeOptions[type]) {
                    val group = (mapped.c as Array<l0_2>)[i1]
                    val groupSize = group.a

                    if (trackIndex < groupSize) {
                        val j1 = trackSelector.f()

                        val jBuilder = i_2(j1)
                        jBuilder.m(trackType)
                        jBuilder.p(i1, false)

                        // Overrides with format 0 of the group at trackIndex.
                        val newOverride = p0_2(group.a(trackIndex), Q5.O_2.v(0))
                        jBuilder.o(newOverride)

                        trackSelector.l(j(jBuilder))
                    } else {
                        // Logs the group size and the requested index. No override is applied.
                        val errMsg = FormatUtils.format(groupSize, trackIndex, "setTrack() :: something wrong. trackGroup size = ", ", trackID = ")
                        LogHelper.logError(logTag, errMsg)
                    }
                }
            }
        }
    }

    fun enableRepeatOne() {
        // Does nothing when no player is set.
        val p = player ?: return
        widget.Q1()
        widget.Z = 1
        widget.H1(2, 4, 1)
    }

    companion object {
        val logTag: String = LogHelper.toLogTag("PiVideoPlayer")
    }
}
