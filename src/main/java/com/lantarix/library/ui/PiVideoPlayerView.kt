/*
 * A FrameLayout that inflates the player layout, binds a Media3 PlayerView to a TrackController
 * and lays its own chrome, gesture areas, messages and track dialogs over it. Setup runs in steps.
 * The constructor finds the fixed views and starts with the top bar and controls hidden.
 * setController then wires the buttons inside the PlayerControlView and installs the insets
 * listener, and setPlayer attaches the player and observes two of its LiveData sources. Flags such
 * as chromeHidden, backgroundPlayToggleShown and backgroundPlayToggleTinted hold state so it can
 * be applied again when views appear later. The companion functions build subtitle and audio lists
 * from the controller's tracks and store the dialog they show, so dismissDialogs can close it.
 */
package com.lantarix.library.ui

import app.analytics.EventManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.util.AttributeSet
import android.util.TypedValue
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.media3.common.Player
import androidx.media3.ui.PlayerControlView
import androidx.media3.ui.PlayerView
import playerview.ControllerVisibilityListener
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity
import state.PlayerGlobals
import app.view.HideViewTimer
import common.RepeatMode
import app.player.ui.AudioTrackDialog
import app.player.ui.TrackOptionsDialog
import app.player.ui.SubtitleDialog
import app.player.ui.SubtitleFileDialog
import app.player2.TrackController
import listener.BackgroundPlaybackToggleListener
import app.player.gesture.ControlsCancelListener
import app.player.gesture.ControlsDismissListener
import app.player.gesture.PlaybackObserver
import app.player.gesture.PlayerClickListener
import app.player.gesture.PlayerViewRunnable
import com.lantarix.library.R
import app.media2.PlayerInsetsListener
import listener.PlayerActionBarListener
import listener.PlayerGestureControlListener
import app.player.gesture.PlayerGestureListener
import app.media.tracks.AudioTrack
import app.media.tracks.AudioType
import app.media.tracks.SubtitleTrack
import app.media.tracks.SubtitleType
import app.media.tracks.Track
import app.media.tracks.VideoMetaData
import touch.ViewTouchListener
import pi.logger.LogHelper
import java.io.File
import java.util.ArrayList

class PiVideoPlayerView
constructor(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs, 0), ControllerVisibilityListener {
    val hideHandler = Handler()
    val hideRunnable = PlayerViewRunnable(this, 1)

    var autoHideEnabled: Boolean = true
    // Both durations are handed to HideViewTimer by setMessageWithTimeout; nothing else in this
    // class reads them.
    val messageDurationMs: Long = 1000
    val messageIntervalMs: Long = 2000

    @set:JvmName("setGestureMessage")
    var message: String = ""
    // Path of the external subtitle file; empty means none is loaded. showSubtitleOptions fills it
    // when it finds a matching .srt or .vtt beside the video, and updatePlayback passes it to the
    // controller.
    var subtitlePath: String = ""
    var trackOptions = ArrayList<VideoMetaData>()
    var repeatMode: RepeatMode = RepeatMode.REPEAT_OFF

    var playbackSpeed: Float = 1f
    var pipEnabled: Boolean = false
    var playerReady: Boolean = false
    // True while the top bar and controls are hidden. updateFullscreenChrome acts only when it is
    // false and exitFullscreen clears it, so repeated hide calls do not rewrite
    // systemUiVisibility.
    var chromeHidden: Boolean = false
    // Read with !! by getFolderPath and showSubtitleOptions, so it must be set before either
    // subtitle picker opens, or they throw NullPointerException.
    var currentPlaying: VideoMetaData? = null
    var insetsListening: Boolean = false
    // Stored even before setController runs, so the toggle's visibility and tint can be applied
    // once the controller's views are found.
    var backgroundPlayToggleShown: Boolean = false
    var backgroundPlayToggleTinted: Boolean = false
    var pipButtonShown: Boolean = false
    var seekStepMs: Int = 0
    var seekAccumulatorMs: Int = 0
    var lastSurfaceWidth: Int = 0
    var lastSurfaceHeight: Int = 0
    var surfaceRotation: Int = 0
    var seekStartPosition: Int = 0
    var volumeLevel: Int = 0
    var brightnessLevel: Int = 0
    var maxVolume: Int = 0
    var pendingSeekMs: Int = 0
    var pendingVolume: Int = 0
    var touchStartX: Int = 0
    var lastSeekStep: Int = 0
    var lastBrightnessStep: Int = 0
    var lastVolumeStep: Int = 0

    var backgroundPlaybackToggleListener: BackgroundPlaybackToggleListener? = null
        private set
    var playbackControllerVisibilityListener: ControllerVisibilityListener? = null
        private set
    var playerActionBarListener: PlayerActionBarListener? = null
        private set
    var playerGestureListener: PlayerGestureControlListener? = null
    // Set only by setPlayer; any method that touches it earlier throws
    // UninitializedPropertyAccessException.
    lateinit var videoPlayer: TrackController
    var controlView: PlayerControlView? = null
    var extraDialog: TrackOptionsDialog? = null
    // subtitleDialog, subtitleFileDialog and audioTrackDialog are stored when shown so
    // dismissDialogs can close them.
    var subtitleDialog: SubtitleDialog? = null
    var subtitleFileDialog: SubtitleFileDialog? = null
    var audioTrackDialog: AudioTrackDialog? = null

    var messageView: TextView
    val hostContext: Context
    val playerView: PlayerView
    val topBar: View
    val titleView: TextView
    val backButton: ImageView
    val fullscreenButton: ImageView
    val hideButtonRunnable = PlayerViewRunnable(this, 2)
    val controlsLayout: LinearLayout

    var controllerOverlay: View? = null
    var settingsButton: ImageView? = null
    var previousButton: ImageView? = null
    var backgroundPlayToggle: ImageView? = null
    var subtitleButton: ImageView? = null
    var speedLabel: TextView? = null
    var pipButton: ImageView? = null
    var repeatButton: ImageView? = null
    var lockButton: ImageView? = null

    val rewindHint: TextView?
    val forwardHint: TextView?
    val touchArea: View?
    val tapDetector: GestureDetector
    val seekDetector: GestureDetector
    val rewindAnimation: AnimationDrawable
    val forwardAnimation: AnimationDrawable

    init {
        hostContext = context
        LayoutInflater.from(context).inflate(R.layout.view_player, this)
        // Required views use !! and throw if the layout lacks them; views found without !! are
        // optional and handled with ?. afterwards.
        playerView = findViewById(R.id.player_view)!!
        topBar = findViewById(R.id.top_bar)!!
        val closeButton = findViewById<ImageView>(R.id.close_btn)!!
        titleView = findViewById(R.id.headline1)!!
        backButton = findViewById(R.id.headline)!!
        fullscreenButton = findViewById(R.id.fullscreen_button)!!
        controlsLayout = findViewById(R.id.controls_layout)!!
        // Landscape lays the controls out in a row, portrait in a column; onConfigurationChanged
        // repeats this choice on rotation.
        val orientation = resources.configuration.orientation
        controlsLayout.orientation =
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
        pipButton = findViewById(R.id.pip_button)
        repeatButton = findViewById(R.id.repeat_button)
        messageView = findViewById(R.id.message_text_view)!!
        rewindHint = findViewById(R.id.rewind_hint)
        rewindHint?.visibility = GONE
        forwardHint = findViewById(R.id.forward_hint)
        forwardHint?.visibility = GONE
        lockButton = findViewById(R.id.lock_button)
        lockButton?.visibility = GONE
        touchArea = findViewById(R.id.touch_area)
        tapDetector = GestureDetector(context, PlayerGestureListener(this, 1))
        seekDetector = GestureDetector(context, PlayerGestureListener(this, 0))
        rewindAnimation = context.getDrawable(R.drawable.anim_rewind) as AnimationDrawable
        forwardAnimation = context.getDrawable(R.drawable.anim_forward) as AnimationDrawable
        rewindHint?.setCompoundDrawablesWithIntrinsicBounds(null, rewindAnimation, null, null)
        forwardHint?.setCompoundDrawablesWithIntrinsicBounds(null, forwardAnimation, null, null)
        // Both animations become the top drawables of the hint texts and stay stopped while the
        // hints are hidden.
        rewindAnimation.stop()
        forwardAnimation.stop()
        // The visibility listener is still null here, so this only hides the top bar and controls
        // and sets chromeHidden; the view starts with its chrome hidden.
        updateFullscreenChrome()
        fullscreenButton.setOnClickListener(PlayerClickListener(this, 0))
        closeButton.setOnClickListener(PlayerClickListener(this, 1))
        backButton.setOnClickListener(PlayerClickListener(this, 2))
        pipButton?.setOnClickListener(PlayerClickListener(this, 3))
        repeatButton?.setOnClickListener(PlayerClickListener(this, 4))
        touchArea?.setOnTouchListener(ViewTouchListener(this, 3))
    }

    fun updateFullscreenChrome() {
        if (!chromeHidden) {
            val listener = playbackControllerVisibilityListener
            if (listener != null) {
                // Immersive sticky fullscreen: hides the status and navigation bars
                (listener as PlayerActivity).window.decorView.systemUiVisibility = 3846
            }
            setOverlayChromeVisible(false)
            chromeHidden = true
        }
    }

    // Takes everything before the last slash of the playing path, e.g. "/sdcard/Movies/a.mp4"
    // gives "/sdcard/Movies"; a path with no slash gives an empty string.
    private fun getFolderPath(): String {
        return currentPlaying!!.path.substringBeforeLast("/", "")
    }

    // Returns the controller's audio tracks plus an entry with id -1 that is checked only when no
    // real track is selected. For example, two tracks with neither selected give three entries,
    // the last one checked. An empty list comes back unchanged, which makes showAudioTrackOptions
    // show a toast instead of a dialog.
    private fun getListOfAudioTrackOptions(): List<Track> {
        // The cast to ArrayList lets the extra entry be appended; it throws ClassCastException if
        // getTracks returns another list type.
        val tracks = videoPlayer.getTracks(1) as ArrayList<Track>
        if (tracks.isEmpty()) {
            return tracks
        }
        var z = false
        for (track in tracks) {
            if ((track as AudioTrack).isSelected) {
                z = true
            }
        }
        val noAudio: AudioType = AudioType.NO_AUDIO
        val string: String = context.getString(R.string.system)
        tracks.add(AudioTrack(-1, noAudio, string, !z))
        return tracks
    }

    // Same pattern for subtitles, with id -1 meaning no subtitles. With no embedded tracks and no
    // external path the list stays empty, and showSubtitleOptions then opens the file picker
    // instead of the list dialog.
    private fun getListOfSubtitleOptions(): List<Track> {
        val tracks = videoPlayer.getTracks(2) as ArrayList<Track>
        if (subtitlePath.isNotEmpty()) {
            // The external file gets id -2, and its checked state comes from
            // PlayerGlobals.externalSubtitleSelected. It is added before the selection scan, so a loaded external
            // file also clears the "no subtitles" check.
            tracks.add(SubtitleTrack(-2, SubtitleType.EXTERNAL_SUBTITLE, File(subtitlePath).name, PlayerGlobals.externalSubtitleSelected))
        }
        if (tracks.isNotEmpty()) {
            var z: Boolean = false
            for (track in tracks) {
                if ((track as SubtitleTrack).isSelected) {
                    z= true
                }
            }
            val noSubtitle: SubtitleType = SubtitleType.NO_SUBTITLE
            val string = context.getString(R.string.no_subtitles)
            tracks.add(SubtitleTrack(-1, noSubtitle, string, !z))
        }
        return tracks
    }

    private fun setOverlayChromeVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so hidden chrome takes no space in the layout.
        val visibility = if (visible) VISIBLE else GONE
        topBar.visibility = visibility
        controlsLayout.visibility = visibility
    }

    // Normal speed uses the bubble background at 18sp, and any other speed uses the label
    // background at 14sp. Whole speeds drop the decimal: 1.0 shows "1x", 2.0 shows "2x" and 1.5
    // shows "1.5x". Does nothing until setController has found the label.
    fun updateSpeedLabel(speed: Float) {
        val label = speedLabel ?: return
        if (speed == 1f) {
            label.setBackgroundResource(R.drawable.bg_speed_bubble)
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        } else {
            label.setBackgroundResource(R.drawable.bg_speed_label)
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        }
        val text = if (speed % 1 == 0f) speed.toInt().toString() + "x" else speed.toString() + "x"
        label.text = text
    }

    // REPEAT_MODE_OFF and any unknown value both map to REPEAT_OFF.
    fun resolveRepeatMode(): RepeatMode {
        return when (videoPlayer.getRepeatMode()) {
            Player.REPEAT_MODE_ONE -> RepeatMode.REPEAT_ONE
            Player.REPEAT_MODE_ALL -> RepeatMode.REPEAT_ALL
            else -> RepeatMode.REPEAT_OFF
        }
    }

    fun dismissDialogs() {
        // Null dialogs are skipped, and the stored references are kept after dismissing.
        subtitleDialog?.dismiss()
        subtitleFileDialog?.dismiss()
        audioTrackDialog?.dismiss()
        extraDialog?.dismiss()
    }

    // Both branches restore the 5000 ms timeout. Playback resumes here only when
    // PlayerGlobals.pausedByUser is false.
    fun updatePlayback(currentItem: Boolean) {
        // A true flag loads the stored external subtitle path into the controller and hides the
        // controls. A false flag turns subtitles off instead.
        if (currentItem) {
            videoPlayer.addSubtitle(subtitlePath)
            controlView?.hide()
            controlView?.setShowTimeoutMs(5000)
            return
        }
        videoPlayer.setSubtitleEnabled(false)
        if (!PlayerGlobals.pausedByUser) {
            videoPlayer.play()
            controlView?.hide()
        }
        controlView?.setShowTimeoutMs(5000)
    }

    // Zero while no controller has been set.
    val controllerShowTimeoutMs: Int
        get() = controlView?.showTimeoutMs ?: 0

    fun showSubtitleFilePicker() {
        // The loaded subtitle's folder, else the video's folder.
        val folder = subtitlePath.substringBeforeLast("/", "").ifEmpty { getFolderPath() }
        // The dialog is kept for dismissDialogs, and cancelling it runs ControlsDismissListener.
        val dialog =SubtitleFileDialog(context, this, folder)
        subtitleFileDialog = dialog
        dialog.setOnCancelListener(ControlsDismissListener(this))
        dialog.show()
    }

    // Shows the controller and then brings back the system bars and overlay chrome. Without a
    // controller it returns early, so the chrome does not change either.
    fun hideController() {
        val view = controlView ?: return
        view.show()
        exitFullscreen()
    }

    // Reverse of updateFullscreenChrome. The listener must be a PlayerActivity or the cast throws
    // ClassCastException; without a listener only the overlay chrome and the flag change.
    fun exitFullscreen() {
        val listener = playbackControllerVisibilityListener
        if (listener != null) {
            // Stable fullscreen layout with the system bars shown
            (listener as PlayerActivity).window.decorView.systemUiVisibility = 1792
        }
        setOverlayChromeVisible(true)
        chromeHidden = false
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (newConfig != null) {
            controlsLayout.orientation = if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
        }
        // Insets are requested again only after setController has installed the insets listener.
        if (insetsListening) {
            ViewCompat.requestApplyInsets(this)
        }
    }

    fun setBackgroundPlayToggleTint(tint: Boolean) {
        // The flag is stored before the null check, so setController can apply the tint later if
        // the toggle does not exist yet.
        backgroundPlayToggleTinted = tint
        val toggle = backgroundPlayToggle ?: return
        if (tint) {
            toggle.setColorFilter(context.getColor(R.color.text_muted), PorterDuff.Mode.SRC_ATOP)
        } else {
            toggle.clearColorFilter()
        }
    }

    fun setBackgroundPlayToggleVisible(show: Boolean) {
        backgroundPlayToggleShown = show
        backgroundPlayToggle?.visibility = if (show) VISIBLE else GONE
    }

    fun setBackgroundPlaybackToggleListener(listener: BackgroundPlaybackToggleListener?) {
        backgroundPlaybackToggleListener = listener
    }

    // Finds the buttons inside the controller layout, wires their clicks, and applies the stored
    // toggle state and playback speed again, because setters called earlier had no views to act
    // on.
    fun setController(controlView: PlayerControlView) {
        this.controlView = controlView
        controllerOverlay = controlView.findViewById(R.id.controller_overlay)
        backgroundPlayToggle = controlView.findViewById(R.id.background_play_toggle)
        settingsButton = controlView.findViewById(R.id.settings_button)
        previousButton = controlView.findViewById(R.id.previous_button)
        subtitleButton = controlView.findViewById(R.id.subtitle_button)
        speedLabel = controlView.findViewById(R.id.speed_label)
        previousButton?.setOnClickListener(PlayerClickListener(this, 5))
        backgroundPlayToggle?.setOnClickListener(PlayerClickListener(this, 6))
        speedLabel?.setOnClickListener(PlayerClickListener(this, 7))
        subtitleButton?.setOnClickListener(PlayerClickListener(this, 8))
        // The settings button opens the subtitle list through the companion function instead of a
        // PlayerClickListener.
        settingsButton?.setOnClickListener { showSubtitleOptions(this, controlView) }
        backgroundPlayToggle?.visibility = if (backgroundPlayToggleShown) VISIBLE else GONE
        backgroundPlayToggle?.let { toggle ->
            if (backgroundPlayToggleTinted) {
                toggle.setColorFilter(context.getColor(R.color.text_muted), PorterDuff.Mode.SRC_ATOP)
            } else {
                toggle.clearColorFilter()
            }
        }
        updateSpeedLabel(playbackSpeed)
        // The insets listener is installed only once; later calls just ask for insets to be
        // applied again. The two dimension values are passed as navigation bar and status bar
        // heights.
        if (!insetsListening) {
            insetsListening = true
            val statusBarHeight = resources.getDimensionPixelSize(R.dimen.px18dp)
            val navigationBarHeight = resources.getDimensionPixelSize(R.dimen.px48dp)
            val listener = PlayerInsetsListener(this, navigationBarHeight, statusBarHeight, 2)
            ViewCompat.setOnApplyWindowInsetsListener(this, listener)
            ViewCompat.requestApplyInsets(this)
            return
        }
        ViewCompat.requestApplyInsets(this)
    }

    fun setControllerShowTimeoutMs(timeout: Int) {
        val view = controlView ?: return
        view.showTimeoutMs = timeout
    }

    fun setMessage(message: String) {
        messageView.visibility = VISIBLE
        messageView.text = message
    }

    fun setMessageWithTimeout(message: String) {
        messageView.visibility = VISIBLE
        messageView.text = message
        // The message is shown at once, and hiding it is left to the HideViewTimer built with
        // messageIntervalMs and messageDurationMs.
        HideViewTimer(this.messageIntervalMs, this.messageDurationMs, this.messageView)
    }

    fun setPipButtonVisible(pipButtonShown: Boolean) {
        this.pipButtonShown = pipButtonShown
        this.pipButton?.visibility = if (pipButtonShown) VISIBLE else GONE
    }

    // Entering PiP hides the controller, the overlay chrome, the touch area and the fullscreen
    // button, and removes any pending hideButtonRunnable so it does not run later. Leaving PiP
    // restores only the touch area and the user's subtitle size. The chrome stays hidden and
    // chromeHidden stays true until exitFullscreen.
    fun setPipMode(inPip: Boolean) {
        val view = this.touchArea
        val playerView = this.playerView
        if (inPip) {
            controlView?.hide()
            setOverlayChromeVisible(false)
            view?.visibility = GONE
            fullscreenButton.removeCallbacks(hideButtonRunnable)
            fullscreenButton.visibility = GONE
            chromeHidden = true
            // Sizes subtitle text as a fraction of the view height instead of using the user's
            // size; setUserDefaultTextSize restores that size on leaving PiP.
            playerView.subtitleView?.setFractionalTextSize(0.0533f)
            return
        }
        playerView.subtitleView?.setUserDefaultTextSize()
        view?.visibility = VISIBLE
    }

    fun setPlaybackControllerVisibilityListener(playbackControllerVisibilityListener: ControllerVisibilityListener) {
        this.playbackControllerVisibilityListener = playbackControllerVisibilityListener
    }

    // Must run before anything reads videoPlayer. The host context must be an AppCompatActivity,
    // because the LiveData observers are bound to its lifecycle; any other context throws
    // ClassCastException.
    fun setPlayer(videoPlayer: TrackController) {
        this.videoPlayer = videoPlayer
        playerView.player = videoPlayer.player
        val activity = hostContext as AppCompatActivity
        this.videoPlayer.currentItem.observe(activity, PlaybackObserver(this, 1))
        this.videoPlayer.itemsLiveData.observe(activity, PlaybackObserver(this, 0))
        // The repeat button shows the controller's current mode. Off is white, while one and all
        // get the muted tint, and only one uses the repeat_one icon.
        repeatMode = resolveRepeatMode()
        repeatButton?.let { button ->
            val tint = context.getColor(R.color.text_muted)
            when (repeatMode) {
                RepeatMode.REPEAT_OFF -> {
                    button.setImageResource(R.drawable.ic_repeat)
                    button.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                    button.alpha = 1f
                }

                RepeatMode.REPEAT_ONE -> {
                    button.setImageResource(R.drawable.ic_repeat_one)
                    button.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP)
                    button.alpha = 1f
                }

                RepeatMode.REPEAT_ALL -> {
                    button.setImageResource(R.drawable.ic_repeat)
                    button.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP)
                    button.alpha = 1f
                }
            }
        }
    }

    fun setPlayerActionBarListener(playerViewActionsListener: PlayerActionBarListener) {
        playerActionBarListener = playerViewActionsListener
    }

    fun setPlayerGestureControlListener(playerGestureListener: PlayerGestureControlListener) {
        this.playerGestureListener = playerGestureListener
    }

    fun setResizeMode(mode: Int) {
        // The mode goes straight to PlayerView, so it takes the AspectRatioFrameLayout resize mode
        // constants.
        playerView.resizeMode = mode
    }

    companion object {
        @JvmField
        val TAG: String = LogHelper.makeLogTag("PiVideoPlayerView")

        @JvmStatic
        fun showSubtitleOptions(
            playerView: PiVideoPlayerView,
            controller: PlayerControlView,
        ) {
            // Opens the subtitle list, or the file picker when the list is empty. It then pauses
            // the player and sets the controller timeout to 0, so the controller does not
            // auto-hide while the dialog is open. Each dialog's cancel listener receives the
            // controller.
            if (playerView.playerActionBarListener != null) {
                EventManager.trackPlayerAction("subtitle")
            }
            val folder = playerView.getFolderPath()
            if (playerView.subtitlePath.isEmpty()) {
                // Look for an .srt or .vtt file beside the video with the same base name
                val title = playerView.currentPlaying!!.title.substringBeforeLast(".")
                val files = File(folder).listFiles()
                if (files != null) {
                    for (file in files) {
                        // Files with no dot in their name are skipped.
                        if (file.isFile && file.path.substringAfterLast("/").contains(".")) {
                            val name = file.path.substringAfterLast("/").substringBeforeLast(".")
                            val ext = file.path.substringAfterLast(".", "")
                            if (name == title && (ext == "srt" || ext == "vtt")) {
                                playerView.subtitlePath = file.path
                            }
                        }
                    }
                }
            }
            val options = playerView.getListOfSubtitleOptions()
            if (options.isNotEmpty()) {
                val dialog = SubtitleDialog(playerView.context, options, playerView)
                playerView.subtitleDialog = dialog
                dialog.setOnCancelListener(ControlsCancelListener(playerView, controller, 0))
                dialog.show()
            } else {
                val dialog = SubtitleFileDialog(playerView.context, playerView, folder)
                playerView.subtitleFileDialog = dialog
                dialog.setOnCancelListener(ControlsCancelListener(playerView, controller, 1))
                dialog.show()
            }
            // This runs after either dialog is shown.
            playerView.videoPlayer.pause()
            controller.setShowTimeoutMs(0)
        }

        @JvmStatic
        fun showAudioTrackOptions(playerView: PiVideoPlayerView) {
            // Shows the audio dialog when the controller reports any audio track, otherwise a
            // short toast. The action is tracked only when an action bar listener is set. Unlike
            // the subtitle path, it neither pauses the player nor changes the controller timeout.
            val options = playerView.getListOfAudioTrackOptions()
            if (options.isNotEmpty()) {
                val dialog = AudioTrackDialog(playerView.context, options, playerView)
                playerView.audioTrackDialog = dialog
                dialog.show()
            } else {
                Toast.makeText(playerView.context, playerView.context.getString(R.string.no_audio_track), Toast.LENGTH_SHORT).show()
            }
            if (playerView.playerActionBarListener != null) {
                EventManager.trackPlayerAction("audio_selector")
            }
        }
    }
}
