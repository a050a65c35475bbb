/*
 * Runs a full-screen video player that drives the player owned by a bound AppPlaybackService
 * rather than one of its own. onCreate builds the views, the PiP controller and the tooltips, and
 * reads the launching intent through handleIntent. onResume then calls resumePlayback, which
 * attaches through initializePlayer and either rebuilds the queue from the service's player or
 * prepares videoList. videoList, currentWindow and playbackPosition are the shared queue state
 * used for preparing, saving positions and saving subtitles. Failures go through
 * handleUnsupportedCodec and showPlaybackError, which show a dialog, skip or finish, and
 * backgroundPlaybackActive decides whether leaving the screen pauses and stops the service's
 * player.
 */
package com.lantarix.pivideoplayer.ui.activity

import androidx.media3.common.PlaybackParameters
import adcallbacks.PlayerBannerListener
import ads.AdsHelper
import ads.AdPlacement
import ads.AdsSdkInitManager
import ads.InterstitialLoadTrigger
import analytics.PipAnalytics
import app.session.TransitionSource
import anchors.ViewCondition
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Point
import android.media.AudioManager
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.opengl.GLSurfaceView
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.media3.common.PlaybackException
import androidx.media3.ui.PlayerControlView
import app.playback.util.MediaHelper
import base.BasePermissionActivity
import callbacks.PlayerEventsListener
import com.lantarix.library.ui.PiVideoPlayerView
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.ads.BannerRectangularAdManager
import com.lantarix.pivideoplayer.helpers.ErrorMessages
import com.lantarix.pivideoplayer.helpers.PlaybackErrorLogger
import com.lantarix.pivideoplayer.service.AppPlaybackService
import com.lantarix.pivideoplayer.ui.discovery.DiscoveryTooltipController
import playerhelpers.UnsupportedCodecState
import databinding.PlayerBinding
import app.player.dialog.PlaybackErrorDialog
import dialogs.PlaybackErrorDialogListener
import discovery.TooltipQueue
import entity.VideoInfo
import app.analytics.EventManager as EventTracker
import app.analytics.LaunchedFromOtherAppEvent as PlayerSessionEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import listener.BackgroundPlaybackToggleListener
import listener.PlayerActionBarListener
import listener.PlayerGestureControlListener
import pi.logger.LogHelper as Logger
import mediaitem.toMediaItemBuilder
import metrics.Buckets
import app.media.tracks.VideoMetaData
import app.media2.PipController
import app.media2.PlayerInsetsListener
import pip.PipExitReason
import pip.PipSession
import app.player2.TrackController
import app.listeners.subtitleFileCoroutine
import app.listeners.PlayerActionLambda
import app.listeners.PlayerServiceConnection
import app.listeners.PlayerClickListener
import app.listeners.PlayerActivityHolder
import app.listeners.PlayerActionRunnable
import app.listeners.checkAndResumePlayback
import playerview.ControllerVisibilityListener
import app.session.SessionEndReason
import repository.PlaybackPositionRepository
import tasks.DelayedAction
import service.LocalBinder
import app.playback.BackgroundPlaybackState
import state.PipState
import state.PlayerGlobals
import tasks.SaveSubtitleRunnable
import app.tooltip.TooltipFlag
import utils.ActivePlayerRegistry
import com.lantarix.pivideoplayer.helpers.AppExecutors
import android.support.v4.media.session.PrefsHolder
import androidx.viewbinding.ViewBindings
import app.media4.StoragePermissionHelper
import playback.FailureReason
import app.media4.VideoUtils
import util.PlaybackStats as PlayerStats
import utils.Screen
import app.media4.ToastUtils
import java.io.IOException
import java.lang.ref.WeakReference

/**
 * Implements the gesture, action bar, background toggle and controller visibility listeners
 * itself. resumePlayback registers this instance on playerView for them, and bindPlayerViews
 * registers it as the control view's visibility listener.
 */
class PlayerActivity : BasePermissionActivity(), PlayerGestureControlListener, PlayerActionBarListener,
  BackgroundPlaybackToggleListener, PlayerControlView.VisibilityListener, ControllerVisibilityListener, PlaybackErrorDialogListener {

  /** Consecutive playback errors; reaching the queue size finishes the activity. */
  var errorCount = 0
  /**
   * Coroutine that applies the resume-position preference. It is cancelled and replaced in
   * loadLastSelectedSubtitle, and cancelled when a codec error is found or the activity is
   * destroyed.
   */
  var resumePositionJob: Job? = null
  /**
   * Coroutine that loads the saved subtitle for the current item; it is cancelled and replaced the
   * same way as resumePositionJob.
   */
  var subtitleLoadJob: Job? = null
  /**
   * Last toast shown by showToast, kept so the next call can cancel it before showing another.
   */
  var toast: Toast? = null
  /**
   * Set to true when showPlaybackError skips past a failed item; nothing in this class sets it
   * back.
   */
  var skippedAfterError = false
  /**
   * True when the activity was launched with a data URI rather than a queue. It hides the
   * background-play toggle and is reported with the player session event.
   */
  var openedExternally = false

  /** Set when a queue-mode intent arrives through [onNewIntent]. */
  var queueIntentPending = false
  /**
   * URI of the item the user chose to open, captured after the queue is prepared;
   * showPlaybackError shows its dialog only when the failing URI equals it. playNext and
   * handleIntent clear it, and it survives recreation through the saved instance state.
   */
  var pendingUserLaunchUri: String? = null
  /**
   * Raised by handleIntent for a fresh launch and consumed either by loadVideoMetaData or by the
   * rebind path of resumePlayback.
   */
  var userLaunchPending = false
  /**
   * Set when PiP mode ends; onStop treats a true value as the PiP window being dismissed, and both
   * onResume and onStop reset it.
   */
  var pipExited = false
  /**
   * Guard that makes onPlayerDismissed act once; it is cleared again each time PiP mode is
   * entered.
   */
  var dismissed = false
  var bannerAdManager: BannerRectangularAdManager? = null
  var bannerAdAllowed = false
  /**
   * Whether the banner has loaded; updateBannerAd reads it to reveal the container directly
   * instead of asking the manager to show the ad.
   */
  var bannerAdLoaded = false
  /**
   * Tracks whether the banner is on screen, so hideBannerAd only acts after updateBannerAd has
   * shown it.
   */
  var bannerAdShown = false
  /**
   * Binder to AppPlaybackService, assigned outside this class; while it is null, initializePlayer
   * starts a bind instead of attaching.
   */
  @JvmField var serviceBinder: LocalBinder? = null
  /**
   * True once bindService accepted the request; onDestroy unbinds only in that case and then
   * clears it.
   */
  @JvmField var serviceBound = false
  /**
   * When true, onPause does not pause, onDestroy leaves the service playing and onPlayerDismissed
   * does not close the player; the value is mirrored into BackgroundPlaybackState.active.
   */
  var backgroundPlaybackActive = false
  /**
   * Read in onPause: while it is false, being paused in PiP turns background playback off.
   */
  var keepPlayingOnPause = false
  /**
   * Created in onCreate; callbacks that can run without it check isInitialized first.
   */
  lateinit var pipController: PipController
  /**
   * The shared TooltipQueue and its two controllers. The second and third entries are refreshed on
   * configuration changes and hidden when the controls go away.
   */
  var tooltipControllers: Triple<TooltipQueue, DiscoveryTooltipController, DiscoveryTooltipController>? = null
  lateinit var binding: PlayerBinding
  var isStopped = false
  /**
   * Content or file URI from the launching intent; loadVideoMetaData turns it into a one-item
   * videoList.
   */
  var externalVideoUri: Uri? = null
  /**
   * Non-null only while attached to the service's player; initializePlayer returns early when it
   * is set, and releasePlayer clears it.
   */
  var playerController: TrackController? = null
  lateinit var screenLockButton: View
  lateinit var fullScreenButton: ImageView
  lateinit var playPauseButton: ImageButton
  lateinit var nextButton: View
  lateinit var prevButton: View
  lateinit var titleView: TextView
  /**
   * Spacer inside the control view whose bottom margin applyNavigationBarMargin sets. It is
   * checked with isInitialized because it is only assigned in bindPlayerViews.
   */
  lateinit var additionalNavigationHeight: ImageView
  lateinit var playbackPositionView: TextView
  /**
   * Index into videoList to start from; it is passed to setMediaItems, saved with the instance
   * state and refreshed when PiP ends.
   */
  var currentWindow = 0
  /**
   * Start position in milliseconds, paired with currentWindow; it is reset to 0 when the index is
   * out of range.
   */
  var playbackPosition: Long = 0
  var popupWindow: PopupWindow? = null
  var windowAttributes: WindowManager.LayoutParams? = null
  var audioManager: AudioManager? = null
  /**
   * Volume bounds for STREAM_MUSIC, read in onCreate. maxVolume is also the volume bar's maximum
   * and the divisor in showVolumeLevel.
   */
  var maxVolume = 0
  var minVolume = 0
  var currentVolume = 0
  /**
   * Screen brightness as a fraction from 0 to 1; brightnessPercent holds the same value times 100,
   * truncated.
   */
  var brightness = 0F
  var brightnessPercent = 0
  /**
   * Bottom margin handed to applyNavigationBarMargin whenever bindPlayerViews runs.
   */
  var navigationBarHeight = 0
  var screenWidth = 0
  var screenHeight = 0
  /**
   * When true, updateOrientation leaves the requested orientation alone.
   */
  var orientationLocked = false
  /**
   * Local copy of the queue, whose positions line up with the player's media item indexes.
   * onDestroy, saveSubtitleForWindow and handleUnsupportedCodec rely on this when they look up an
   * item by window index.
   */
  var videoList: ArrayList<VideoMetaData> = ArrayList()
  var playbackSpeed = 1F
  val unsupportedCodecState = UnsupportedCodecState()
  /**
   * Registered weakly in ActivePlayerRegistry in onCreate, and removed in onDestroy only if it is
   * still the registered one.
   */
  val closer = PlayerActivityHolder(this)
  /**
   * Removed from the handler before the prompt layout is hidden by hand, when PiP starts and in
   * onDestroy, so a pending post cannot run afterwards.
   */
  val hidePromptRunnable = PlayerActionRunnable(this, 3)
  /**
   * Posted 500 ms after onCreate; hideLoading removes it when loading is hidden earlier.
   */
  val hideLoadingRunnable = PlayerActionRunnable(this, 4)
  /**
   * Main-thread handler for the two runnables above.
   */
  val handler = Handler(Looper.getMainLooper())
  /**
   * Passed to bindService in initializePlayer and to unbindService in onDestroy.
   */
  val serviceConnection = PlayerServiceConnection(this)
  override val screen: Screen = Screen.PLAYER

  fun hideBannerAd() {
    // Acts only when the banner is allowed and was shown by updateBannerAd, and then also drops
    // the keep-screen-on flag that updateBannerAd added.
    if (bannerAdAllowed && bannerAdShown) {
      binding.adContainer.visibility = View.GONE
      binding.adCloseButton.visibility = View.GONE
      window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
      bannerAdShown = false
    }
  }

  fun hideBrightnessLayout() {
    binding.brightnessLayout.visibility = View.GONE
  }

  fun hideLoading() {
    // Removes the pending delayed hide first, so it cannot fire after loading is shown again.
    handler.removeCallbacks(hideLoadingRunnable)
    binding.loadingProgress.visibility = View.GONE
  }

  fun hideVolumeLayout() {
    binding.volumeLayout.visibility = View.GONE
  }

  /** Binds to the playback service, or attaches to its player once bound. */
  fun initializePlayer(): Boolean {
    // Setup takes two calls. With no binder, this call requests the bind and returns false, which
    // stops resumePlayback. A later call with serviceBinder set attaches to the service's player
    // and track selector and returns true. If bindService refuses, the activity finishes with an
    // error toast.
    if (playerController != null) return true
    val binder = serviceBinder
    if (binder == null) {
      val intent = Intent(this, AppPlaybackService::class.java)
      intent.action = "com.lantarix.library.service.action.BIND_LOCAL"
      // BIND_AUTO_CREATE creates the service if it is not running, and the returned flag is kept
      // so onDestroy knows whether to unbind.
      serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
      if (!serviceBound) {
        Logger.error(TAG, "startAndBindService :: bindService returned false")
        Logger.recordException(IllegalStateException("bindService(AppPlaybackService, ACTION_BIND_LOCAL) returned false"))
        finishWithError()
      }
      return false
    }
    val service = binder.service
    val player = service.player
    // A bound service that has no player or no track selector cannot be used, so both cases record
    // an exception, show a toast and finish.
    if (player == null) {
      Logger.error(TAG, "initializePlayer :: binder.getPlayer() returned null")
      Logger.recordException(IllegalStateException("AppPlaybackService bound but getPlayer() returned null"))
      ToastUtils.showToast(2131886220, this)
      finish()
      return false
    }
    val trackSelector = service.trackSelector
    if (trackSelector == null) {
      Logger.error(TAG, "initializePlayer :: binder.getTrackSelector() returned null")
      Logger.recordException(IllegalStateException("AppPlaybackService bound but getTrackSelector() returned null"))
      ToastUtils.showToast(2131886220, this)
      finish()
      return false
    }
    val videoPlayer = TrackController(this)
    // Before the service's player is swapped in, any listener the new controller already holds is
    // removed from its old player.
    val oldListener = videoPlayer.playerListener
    if (oldListener != null) {
      videoPlayer.player?.removeListener(oldListener)
    }
    videoPlayer.player = player
    videoPlayer.trackSelector = trackSelector
    // releasePlayer later removes this listener, so the service's player stops calling into a
    // controller that has been dropped.
    val listener = PlayerEventsListener(videoPlayer, 1)
    videoPlayer.playerListener = listener
    player.addListener(listener)
    playerController = videoPlayer
    videoPlayer.lastActivity = this
    videoPlayer.hostActivity = this
    // Marks the service as locally bound; releasePlayer sets it back to false.
    serviceBinder?.let { it.service.localBound = true }

    // Hand the (possibly new) player to the PiP controller.
    if (::pipController.isInitialized) {
      // When the service still uses the same player, only the PiP parameters are refreshed.
      // Otherwise the PiP controller is released and its listener moved to the new player, so PiP
      // state follows whichever player is current.
      val newPlayer = videoPlayer.player
      if (newPlayer != null) {
        if (pipController.player === newPlayer) {
          pipController.updatePipParams()
        } else {
          pipController.release()
          pipController.player = newPlayer
          newPlayer.addListener(pipController.playerListener)
          pipController.updatePipParams()
        }
      }
    }

    // playerController was assigned just above, so the non-null assertion holds here.
    binding.playerView.setPlayer(playerController!!)

    val resources = resources
    val id = resources.getIdentifier("config_showNavigationBar", "bool", "android")
    if (id > 0) {
      resources.getBoolean(id)
    }
    return true
  }

  fun bindPlayerViews() {
    // Removing before adding keeps the activity from being registered twice as a visibility
    // listener when this runs again after a reattach.
    binding.controlView.setPlayer(playerController?.player)
    binding.playerView.setController(binding.controlView)
    binding.controlView.setAnimationEnabled(false)
    binding.controlView.removeVisibilityListener(this)
    binding.controlView.addVisibilityListener(this)

    // Each lookup asserts non-null, so a control layout missing any of these ids throws here.
    screenLockButton = binding.controlView.findViewById(R.id.exo_lock)!!
    fullScreenButton = binding.controlView.findViewById(R.id.exo_fullscreen)!!
    playPauseButton = binding.controlView.findViewById(R.id.exo_play_pause)!!
    nextButton = binding.controlView.findViewById(R.id.exo_next)!!
    prevButton = binding.controlView.findViewById(R.id.exo_prev)!!
    titleView = binding.controlView.findViewById(R.id.video_title)!!
    additionalNavigationHeight = binding.controlView.findViewById(R.id.empty_space_for_navigation_bar)!!
    playbackPositionView = binding.controlView.findViewById(androidx.media3.ui.R.id.exo_position)!!
    // Runs now because applyNavigationBarMargin returns early until the spacer view has been
    // found.
    applyNavigationBarMargin(navigationBarHeight)

    // Each listener carries an index that selects which action PlayerClickListener runs for that
    // view.
    playPauseButton.setOnClickListener(PlayerClickListener(this, 0))
    screenLockButton.setOnClickListener(PlayerClickListener(this, 1))
    fullScreenButton.setOnClickListener(PlayerClickListener(this, 2))
    nextButton.setOnClickListener(PlayerClickListener(this, 3))
    prevButton.setOnClickListener(PlayerClickListener(this, 4))
    binding.promptIcon.setOnClickListener(PlayerClickListener(this, 5))
    binding.promptText.setOnClickListener(PlayerClickListener(this, 6))
  }

  fun isErrorDialogShowing(): Boolean {
    // Uses the same tag that showPlaybackError passes to dialog.show, so a second error does not
    // stack another dialog.
    return supportFragmentManager.findFragmentByTag("PlaybackErrorDialog") != null
  }

  fun playNext() {
    // Clears the user-launch URI, so a failure on the next item is handled by skipping rather than
    // by the dialog.
    pendingUserLaunchUri = null
    val controller = playerController
    if (controller != null) {
      // Saves the position before moving. At the last item nothing moves, but the action is still
      // logged.
      playbackPosition = controller.getCurrentPosition()
      val player = controller.player
      if (player != null && player.hasNextMediaItem()) {
        controller.next()
      }
    }
    EventTracker.logPlayerAction("next")
  }

  fun loadVideoMetaData() {
    // For an external URI the metadata comes from a content resolver query, and use closes the
    // cursor. If the query throws, a fallback entry is used: id -1, zero duration and size, and
    // the last path segment as title. Either way the queue becomes that single item.
    val uri = externalVideoUri
    if (uri != null) {
      Logger.info(TAG, "generateExternalVideoMetaData() :: externalVideoUri : $uri")
      val videoMetaData = try {
        contentResolver.query(uri, null, null, null, null).use { getVideoMetaData(it, uri) }
      } catch (e: Exception) {
        e.printStackTrace()
        Logger.logWarningWithException(
          e, TAG,
          "generateExternalVideoMetaData() :: exception whiletrying to get metadata for $externalVideoUri"
        )
        Logger.recordException(e)
        VideoMetaData(-1, 0L, 0L, uri.lastPathSegment.toString(), uri.toString())
      }
      videoList.clear()
      videoList.add(videoMetaData)
    }
    // A new queue starts with a fresh error count and empty codec state, so failures and
    // unsupported codecs can be reported again.
    errorCount = 0
    unsupportedCodecState.unsupportedUri = null
    unsupportedCodecState.pendingUri = null

    if (videoList.size > 0) {
      if (userLaunchPending) {
        TransitionSource.pendingSource = if (openedExternally) "external" else "tapped"
      }
      val controller = playerController
      if (controller != null) {
        val list = videoList
        var startIndex = currentWindow
        var startPosition = playbackPosition
        // Assigned only when the lists differ, so observers are not notified with an equal list.
        if (controller.itemsLiveData.value != list) {
          controller.itemsLiveData.value = list
        }
        val mediaItems = list.map { it.toMediaItemBuilder().build() }
        // Example: currentWindow 5 with 3 items is out of range, so playback starts at index 0,
        // position 0, instead of passing a bad index to setMediaItems.
        val inRange = startIndex >= 0 && startIndex < mediaItems.size
        if (!inRange) {
          Logger.warn(
            TrackController.logTag,
            "prepare :: startIndex $startIndex out of range for ${mediaItems.size} items; starting at 0"
          )
          startIndex = 0
          startPosition = 0L
        }
        controller.player?.setMediaItems(mediaItems, startIndex, startPosition)
        controller.player?.prepare()
        PlayerGlobals.isPrepared = true
      }
      // Reads the URI the player now treats as current, so a failure on exactly that item counts
      // as a user launch in showPlaybackError.
      if (userLaunchPending) {
        userLaunchPending = false
        pendingUserLaunchUri = playerController?.player?.currentMediaItem?.localConfiguration?.uri?.toString()
      }
    } else {
      // With no items, nothing is prepared: the pending launch is dropped, loading is hidden and a
      // toast is shown.
      userLaunchPending = false
      hideLoading()
      ToastUtils.showToast(2131886220, this)
    }
  }

  fun releasePlayer() {
    // Detaches only; the service's player is neither stopped nor released here, so callers that
    // want playback to end call stopPlayback separately.
    serviceBinder?.let { it.service.localBound = false }
    val controller = playerController
    if (controller != null) {
      val listener = controller.playerListener
      if (listener != null) {
        controller.player?.removeListener(listener)
      }
      controller.playerListener = null
      controller.player = null
    }
    playerController = null
  }

  fun resumePlayback() {
    // Read and cleared at once, so a queue intent is applied by only one resumePlayback call.
    val fromQueueIntent = queueIntentPending
    queueIntentPending = false
    // Reconnects when the intent asks for it, or when background playback was running while this
    // screen was away.
    val reconnect = intent.getBooleanExtra("reconnectToService", false) || backgroundPlaybackActive

    // First branch: there is no controller yet, so attach, then either rebuild from the service or
    // prepare a new queue.
    if (playerController == null) {
      // Returns while the bind is still pending; nothing below runs until a later call finds the
      // binder set.
      if (!initializePlayer()) return
      bindPlayerViews()
      val itemCount = playerController?.player?.mediaItemCount ?: 0
      val serviceHasItems = itemCount > 0
      val rebind = reconnect && serviceHasItems
      // The service has nothing to rejoin, so background playback is turned off and the local
      // videoList is prepared instead; with no list either, the activity finishes.
      if (reconnect && !serviceHasItems) {
        backgroundPlaybackActive = false
        if (videoList.isEmpty()) {
          Logger.warn(
            TAG,
            "resumeVideoPlayer :: reconnect requested but service has no items and no fallback videoList"
          )
          ToastUtils.showToast(2131886220, this)
          finish()
          return
        }
      }
      if (rebind) {
        // Rebuild the local queue from the service's player instead of preparing again.
        val launchUri = pendingUserLaunchUri
        // Kept aside and cleared, then restored near the end only if the rebuilt current item has
        // the same URI.
        pendingUserLaunchUri = null
        userLaunchPending = false
        val player = playerController?.player
        if (player != null) {
          currentWindow = player.currentMediaItemIndex
          playbackPosition = player.currentPosition
          videoList.clear()
          val count = player.mediaItemCount
          for (index in 0 until count) {
            val mediaItem = player.getMediaItemAt(index)
            val metadata = mediaItem.mediaMetadata
            val extras = metadata.extras
            val id = extras?.getInt("_id") ?: 0
            val title = metadata.title?.toString() ?: ""
            val uri = mediaItem.localConfiguration?.uri
            val path = if (uri != null) {
              if (uri.scheme == "file") uri.path ?: uri.toString() else uri.toString()
            } else {
              ""
            }
            val duration = extras?.getLong("duration") ?: 0L
            val fileSize = extras?.getLong("fileSize") ?: 0L
            videoList.add(VideoMetaData(id, duration, fileSize, title, path))
          }
          val controller = playerController
          if (controller != null) {
            val list = videoList
            val currentIndex = player.currentMediaItemIndex
            if (controller.itemsLiveData.value != list) {
              controller.itemsLiveData.value = list
            }
            // currentItem is set only when the player's index fits the rebuilt list.
            if (currentIndex >= 0 && currentIndex < list.size) {
              controller.currentItem.value = list[currentIndex]
            }
          }
        }
        if (BackgroundPlaybackState.active.value == true) {
          backgroundPlaybackActive = true
        }

        // Recovers the external subtitle path from the current item's subtitle configuration with
        // id pi_external_subtitle, or an empty string if there is none.
        val playerView = binding.playerView
        val viewPlayer = playerView.videoPlayer.player
        var subtitlePath: String? = null
        if (viewPlayer != null && viewPlayer.mediaItemCount != 0) {
          val mediaItem = viewPlayer.getMediaItemAt(viewPlayer.currentMediaItemIndex)
          val subtitleUri = mediaItem.localConfiguration?.subtitleConfigurations?.firstOrNull { it.id == "pi_external_subtitle" }?.uri
          if (subtitleUri != null) {
            subtitlePath = if (subtitleUri.scheme == "file") {
              subtitleUri.path ?: subtitleUri.toString()
            } else {
              subtitleUri.toString()
            }
          }
        }
        playerView.subtitlePath = subtitlePath ?: ""

        // Scans the selected tracks of type PlayerGlobals.trackTypes[2] for an id equal to
        // pi_external_subtitle or ending in :pi_external_subtitle. The labeled break leaves both
        // loops at the first match, and the result decides what saveSubtitleForWindow stores.
        var externalSubtitleSelected = false
        val trackPlayer = playerView.videoPlayer.player
        if (trackPlayer != null) {
          search@ for (group in trackPlayer.currentTracks.groups) {
            if (group.mediaTrackGroup.type == PlayerGlobals.trackTypes[2]) {
              for (trackIndex in 0 until group.length) {
                if (group.isTrackSelected(trackIndex)) {
                  val trackId = group.getTrackFormat(trackIndex).id
                  if (trackId != null &&
                    (trackId == "pi_external_subtitle" || trackId.endsWith(":pi_external_subtitle"))
                  ) {
                    externalSubtitleSelected = true
                    break@search
                  }
                }
              }
            }
          }
        }
        PlayerGlobals.externalSubtitleSelected = externalSubtitleSelected

        if (playerController?.player?.isPlaying == true) {
          window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        val currentPlayer = playerController?.player
        if (currentPlayer != null) {
          val tracks = currentPlayer.currentTracks
          // The codec check runs only when VideoUtils.findVideoTrack reports a track for the
          // current tracks.
          if (VideoUtils.findVideoTrack(tracks) != null) {
            PlayerStats.currentVideoPlayedTimeInSec = -1L
            val currentUri = currentPlayer.currentMediaItem?.localConfiguration?.uri?.toString()
            if (launchUri != null && launchUri == currentUri) {
              pendingUserLaunchUri = launchUri
            }
            handleUnsupportedCodec()
          }
        }
      } else {
        // Not rejoining: prepare videoList, then apply the saved subtitle and the resume
        // preference.
        loadVideoMetaData()
        loadLastSelectedSubtitle()
      }

      // Starts with the controls hidden; the system UI value set below is the same one
      // onVisibilityChange applies when the controls go away.
      if (binding.controlView.isVisible) {
        binding.controlView.hide()
      }
      window.decorView.systemUiVisibility = 3846
      binding.playerView.setPlayerActionBarListener(this)
      binding.playerView.setPlayerGestureControlListener(this)
      binding.playerView.setPlaybackControllerVisibilityListener(this)
      binding.playerView.setBackgroundPlaybackToggleListener(this)
      val sdkInt = Build.VERSION.SDK_INT
      // The PiP button is shown only on API 26 and above, when the device declares the
      // picture-in-picture feature.
      val pipSupported = sdkInt >= 26 &&
          pipController.activity.packageManager.hasSystemFeature("android.software.picture_in_picture")
      binding.playerView.setPipButtonVisible(pipSupported)
      // On devices without the feature an analytics event is sent, but only while privacy_pref
      // (default true) allows it, and at most once while the stored sent flag stays set.
      if (sdkInt >= 26 && !packageManager.hasSystemFeature("android.software.picture_in_picture")) {
        if (PrefsHolder.store.preferences.getBoolean("privacy_pref", true)) {
          if (!PrefsHolder.store.preferences.getBoolean("pip_feature_unavailable_event_sent", false)) {
            EventTracker.logEvent(
              "pip_feature_unavailable",
              mapOf("device_name" to EventTracker.deviceName(), "sdk_int" to sdkInt.toString())
            )
            PrefsHolder.store.putBoolean("pip_feature_unavailable_event_sent", true)
          }
        }
      }
    } else if (intent.data != null) {
      // External file intent replaces whatever the service was playing.
      releasePlayer()
      // Stops the service's player before attaching again, so the new URI is not mixed into the
      // old queue.
      serviceBinder?.let { it.service.stopPlayback() }
      backgroundPlaybackActive = false
      // An external file starts from the beginning of a one-item queue.
      currentWindow = 0
      playbackPosition = 0
      externalVideoUri = intent.data
      if (!initializePlayer()) return
      bindPlayerViews()
      loadVideoMetaData()
      loadLastSelectedSubtitle()
    } else if (fromQueueIntent) {
      // Same reset as for a data URI, except that currentWindow and playbackPosition keep the
      // values handleIntent took from the queue intent.
      releasePlayer()
      serviceBinder?.let { it.service.stopPlayback() }
      backgroundPlaybackActive = false
      if (!initializePlayer()) return
      bindPlayerViews()
      loadVideoMetaData()
      loadLastSelectedSubtitle()
    } else if (PlayerGlobals.playWhenReady) {
      // Already attached with no new content: playback restarts only if onPause recorded
      // playWhenReady as true.
      playerController?.play()
    }

    // Removed so that later resumePlayback calls on the same intent do not try to reconnect again.
    intent.removeExtra("reconnectToService")

    // The background-play toggle is hidden for externally opened files; otherwise its tint shows
    // the current state.
    binding.playerView.setBackgroundPlayToggleVisible(!openedExternally)
    if (!openedExternally) {
      binding.playerView.setBackgroundPlayToggleTint(backgroundPlaybackActive)
    }

    val surface = binding.playerView.playerView.videoSurfaceView
    // Pairs with the GLSurfaceView onPause call in onPause.
    if (surface is GLSurfaceView) {
      surface.onResume()
    }
  }

  /** Persists the subtitle selected for [windowIndex]. No-op if [windowIndex] is out of range. */
  fun saveSubtitleForWindow(windowIndex: Int) {
    // Saves the external subtitle path only when an external track was found selected; otherwise
    // an empty path is stored for that item. The write runs on the background executor.
    if (windowIndex >= 0 && windowIndex < videoList.size) {
      val subtitlePath: String = if (PlayerGlobals.externalSubtitleSelected) {
        binding.playerView.subtitlePath
      } else {
        ""
      }
      Logger.debug(
        TAG,
        "saveSelectedSubtitleForWindow() :: window - $windowIndex, subtitle path - $subtitlePath"
      )
      val videoMetaData = videoList[windowIndex]
      AppExecutors.backgroundExecutor.execute(SaveSubtitleRunnable(videoMetaData, 10, subtitlePath))
    }
  }

  fun showBrightnessLevel() {
    // Example: brightness 0.28 gives 28, which is shown as 28% and set as the bar's progress (the
    // bar's maximum is 100).
    brightnessPercent = (brightness * 100).toInt()
    binding.brightnessLayout.visibility = View.VISIBLE
    binding.brightnessProgress.progress = brightnessPercent
    binding.playerView.setMessage("$brightnessPercent%")
  }

  fun applyPlaybackSpeed() {
    // Both the view's label and the player are updated, so the displayed speed matches the
    // playback parameters.
    val playerView = binding.playerView
    playerView.playbackSpeed = playbackSpeed
    playerView.updateSpeedLabel(playbackSpeed)
    val controller = playerController
    if (controller != null) {
      val parameters = PlaybackParameters(playbackSpeed)
      controller.player?.setPlaybackParameters(parameters)
    }
  }

  fun applyNavigationBarMargin(bottomMargin: Int) {
    // The margin is applied only when the platform resource config_showNavigationBar exists and is
    // true.
    val resources = resources
    val id = resources.getIdentifier("config_showNavigationBar", "bool", "android")
    if (id > 0 && resources.getBoolean(id)) {
      if (!::additionalNavigationHeight.isInitialized) return
      val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
      params.setMargins(0, 0, 0, bottomMargin)
      additionalNavigationHeight.layoutParams = params
    }
  }

  fun showVolumeLevel(volume: Int) {
    binding.volumeLayout.visibility = View.VISIBLE
    binding.volumeProgress.progress = volume
    // Example: maxVolume 15 and volume 7 gives 7 / 15 * 100 = 46.67, shown as 46%. Equality with
    // maxVolume is checked first, so a volume of 0 with maxVolume 0 shows 100%.
    val percent = if (volume == maxVolume) {
      "100"
    } else if (volume > 0) {
      (volume.toDouble() / maxVolume * 100).toInt().toString()
    } else {
      "0"
    }
    binding.playerView.setMessage("$percent%")
  }

  fun updateBannerAd() {
    // The banner is shown only outside PiP, as judged by PipState, the platform flag and the PiP
    // controller. Ads must also be allowed, the user must have paused, and the banner must be
    // allowed.
    val inPip = PipState.inPip
    if (inPip.value != true && (Build.VERSION.SDK_INT < 24 || !isInPictureInPictureMode)) {
      if (!::pipController.isInitialized || !pipController.inPip) {
        if (AdsHelper.canShowAds2() && PlayerGlobals.pausedByUser && bannerAdAllowed) {
          // A loaded banner is revealed directly and keeps the screen on; otherwise the manager is
          // asked to show it in the container.
          if (bannerAdLoaded) {
            binding.adCloseButton.visibility = View.VISIBLE
            binding.adContainer.visibility = View.VISIBLE
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            bannerAdShown = true
            return
          }
          bannerAdManager?.showIn(binding.adContainer)
        }
        // Outside PiP the method returns here whether or not anything was shown; only the path
        // below reaches hideBannerAd.
        return
      }
    }
    // In PiP, a banner that would otherwise have been shown is logged as suppressed before being
    // hidden.
    if (inPip.value == true && AdsHelper.canShowAds2() && PlayerGlobals.pausedByUser && bannerAdAllowed && bannerAdLoaded) {
      PipAnalytics.logAdSuppressed(AdPlacement.videoPlayerRectangle.key, "banner")
    }
    hideBannerAd()
  }

  fun showToast(message: CharSequence) {
    // Cancels the previous toast first. A RuntimeException from creating or showing the toast is
    // logged instead of propagating.
    toast?.cancel()
    try {
      val newToast = Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT)
      newToast.show()
      toast = newToast
    } catch (e: RuntimeException) {
      Logger.logWarningWithException(e, TAG, "errorToast suppressed")
    }
  }

  fun closePlayer() {
    // Full shutdown: the PiP controller is released, the player detached and service playback
    // stopped, and the activity finishes unless it already is.
    if (::pipController.isInitialized) {
      pipController.release()
    }
    releasePlayer()
    serviceBinder?.let { it.service.stopPlayback() }
    if (!isFinishing) {
      finish()
    }
  }

  fun togglePlayPause() {
    val player = playerController?.player ?: return
    // updateBannerAd reads pausedByUser, so a banner can appear only after a pause recorded here
    // or in onStop.
    if (player.isPlaying) {
      PlayerGlobals.pausedByUser = true
      playerController?.pause()
      EventTracker.logPlayerAction("pause")
      return
    }
    PlayerGlobals.pausedByUser = false
    playerController?.play()
    EventTracker.logPlayerAction("play")
  }

  fun playFromStart() {
    // Skips the restart when the current URI is marked unsupported, so the codec failure is not
    // replayed; otherwise it seeks to currentWindow at 0 and plays.
    if (!unsupportedCodecState.isUnsupported(currentMediaUri())) {
      val windowIndex = currentWindow
      playerController?.seekTo(windowIndex, 0L)
      playerController?.play()
    }
  }

  override fun onVisibilityChange(visibility: Int) {
    // GONE resets the system UI to the value resumePlayback uses, dismisses the popup, hides the
    // control view along with its fullscreen chrome, and hides and refreshes both tooltips.
    // INVISIBLE does nothing. VISIBLE sets a different system UI value and leaves fullscreen.
    if (visibility != View.VISIBLE) {
      if (visibility == View.GONE) {
        popupWindow?.dismiss()
        window.decorView.systemUiVisibility = 3846
        val playerView = binding.playerView
        val controlView = playerView.controlView
        if (controlView != null) {
          controlView.hide()
          playerView.updateFullscreenChrome()
        }
        val tooltips = tooltipControllers
        if (tooltips != null) {
          val controlsTooltip = tooltips.second
          controlsTooltip.hide()
          controlsTooltip.refresh()
          val gestureTooltip = tooltips.third
          gestureTooltip.hide()
          gestureTooltip.refresh()
        }
      }
      return
    }
    window.decorView.systemUiVisibility = 1792
    binding.playerView.exitFullscreen()
  }

  override fun onPermissionGranted() {
    // Called from onResume once video access is confirmed, so each such resume runs
    // resumePlayback.
    resumePlayback()
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // The popup is dismissed and both tooltips are refreshed, because the layout they were placed
    // against may change with the new configuration.
    popupWindow?.dismiss()
    val tooltips = tooltipControllers
    if (tooltips != null) {
      tooltips.second.refresh()
      tooltips.third.refresh()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // A weak reference, so the registry does not keep a destroyed activity alive.
    ActivePlayerRegistry.closerRef = WeakReference(closer)

    // Fires once per process when the first video is opened.
    synchronized(InterstitialLoadTrigger.INSTANCE) {
      // The check and the update run under one lock on InterstitialLoadTrigger.INSTANCE, so only
      // the first opened video in the process fires the trigger. With no registered activity the
      // trigger is latched in triggerPending; otherwise DelayedAction(2) is posted to the main
      // handler.
      if (InterstitialLoadTrigger.triggerActive) {
        Logger.debug(
          InterstitialLoadTrigger.TAG,
          "notifyFirstVideoOpened() :: ignored \u2014 already fired this process"
        )
      } else {
        InterstitialLoadTrigger.triggerActive = true
        if (InterstitialLoadTrigger.activityRef?.get() == null) {
          Logger.info(InterstitialLoadTrigger.TAG, "notifyFirstVideoOpened() :: no helper yet, latching for replay")
          InterstitialLoadTrigger.triggerPending = true
        } else {
          Logger.debug(InterstitialLoadTrigger.TAG, "notifyFirstVideoOpened() :: dispatching to registered helper")
          InterstitialLoadTrigger.mainHandler.post(DelayedAction(2))
        }
      }
    }

    window.setFlags(
      WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
    )

    // The binding is built by hand. missingId holds the id being looked up at each step, so the
    // thrown exception names the first required view that is missing.
    val view = layoutInflater.inflate(2131558432, null, false)
    var missingId = 0
    val inflatedBinding = run bind@{
      missingId = 2131361865
      val adCloseButton = ViewBindings.findChildViewById<View>(view, missingId) as ImageView? ?: return@bind null
      missingId = 2131362013
      val brightnessLayout = ViewBindings.findChildViewById<View>(view, missingId) as ConstraintLayout? ?: return@bind null
      missingId = 2131362014
      val volumeLayout = ViewBindings.findChildViewById<View>(view, missingId) as ConstraintLayout? ?: return@bind null
      missingId = 2131362231
      // These views are only checked for presence; their references are not kept in the binding.
      ViewBindings.findChildViewById<View>(view, missingId) as Guideline? ?: return@bind null
      missingId = 2131362346
      val brightnessProgress = ViewBindings.findChildViewById<View>(view, missingId) as ProgressBar? ?: return@bind null
      missingId = 2131362347
      val volumeProgress = ViewBindings.findChildViewById<View>(view, missingId) as ProgressBar? ?: return@bind null
      missingId = 2131362370
      val adContainer = ViewBindings.findChildViewById<View>(view, missingId) as FrameLayout? ?: return@bind null
      missingId = 2131362371
      val loadingProgress = ViewBindings.findChildViewById<View>(view, missingId) as ProgressBar? ?: return@bind null
      missingId = 2131362372
      val overlayView = ViewBindings.findChildViewById<View>(view, missingId) ?: return@bind null
      missingId = 2131362391
      val playerView = ViewBindings.findChildViewById<View>(view, missingId) as PiVideoPlayerView? ?: return@bind null
      missingId = 2131362392
      val controlView = ViewBindings.findChildViewById<View>(view, missingId) as PlayerControlView? ?: return@bind null
      missingId = 2131362410
      ViewBindings.findChildViewById<View>(view, missingId) as Guideline? ?: return@bind null
      missingId = 2131362636
      val promptLayout = ViewBindings.findChildViewById<View>(view, missingId) as LinearLayout? ?: return@bind null
      missingId = 2131362637
      val promptIcon = ViewBindings.findChildViewById<View>(view, missingId) as ImageView? ?: return@bind null
      missingId = 2131362638
      ViewBindings.findChildViewById<View>(view, missingId) as TextView? ?: return@bind null
      missingId = 2131362639
      val promptText = ViewBindings.findChildViewById<View>(view, missingId) as TextView? ?: return@bind null
      PlayerBinding(
        view as ConstraintLayout, adCloseButton, brightnessLayout, volumeLayout, brightnessProgress,
        volumeProgress, adContainer, loadingProgress, overlayView, playerView, controlView,
        promptLayout, promptIcon, promptText
      )
    } ?: throw NullPointerException(
      "Missing required view with ID: " + view.resources.getResourceName(missingId)
    )
    binding = inflatedBinding
    setContentView(view)

    // Loading is hidden 500 ms after creation, unless hideLoading removes the post first.
    handler.removeCallbacks(hideLoadingRunnable)
    handler.postDelayed(hideLoadingRunnable, 500L)

    // The five actions call back into this activity; onUserLeaveHint and
    // onPictureInPictureModeChanged cast onEnterPip back to PlayerActionLambda to reach this
    // activity's player.
    pipController = PipController(
      this,
      binding.playerView,
      PlayerActionLambda(this, 1),
      PlayerActionLambda(this, 2),
      PlayerActionLambda(this, 3),
      PlayerActionLambda(this, 4),
      PlayerActionLambda(this, 5)
    )

    val playerView = binding.playerView
    val controlView = binding.controlView
    // Both tooltip controllers share one queue. Each is added only if absent and observes the
    // lifecycle, and the triple keeps them for later refresh and hide calls.
    val tooltipQueue = TooltipQueue(22)
    val controlsTooltip = DiscoveryTooltipController(
      this, playerView, controlView, 2131362353, false, 2131886140,
      TooltipFlag.BG_PLAY_SHOWN_READ, TooltipFlag.BG_PLAY_SHOWN_WRITE, TooltipFlag.INSTALLED_BEFORE_21000,
      ViewCondition(controlView, 28), TooltipFlag.BG_PLAYBACK_SHOWN_CLEAR, tooltipQueue
    )
    val gestureTooltip = DiscoveryTooltipController(
      this, playerView, playerView, 2131362358, true, 2131886538,
      TooltipFlag.PIP_SHOWN_READ, TooltipFlag.PIP_SHOWN_WRITE, TooltipFlag.INSTALLED_BEFORE_23000,
      ViewCondition(playerView, 29), TooltipFlag.PIP_SHOWN_CLEAR, tooltipQueue
    )
    if (!tooltipQueue.controllers.contains(controlsTooltip)) {
      tooltipQueue.controllers.add(controlsTooltip)
    }
    if (!tooltipQueue.controllers.contains(gestureTooltip)) {
      tooltipQueue.controllers.add(gestureTooltip)
    }
    lifecycle.addObserver(controlsTooltip)
    lifecycle.addObserver(gestureTooltip)
    tooltipControllers = Triple(tooltipQueue, controlsTooltip, gestureTooltip)

    windowAttributes = window.attributes

    // A recreated activity passes true, so handleIntent does not mark a fresh user launch.
    handleIntent(intent, savedInstanceState != null)

    val point = Point()
    windowManager.defaultDisplay.getSize(point)
    // The screen size is used later by updateOrientation to set seekStepMs and seekAccumulatorMs.
    screenWidth = point.x
    screenHeight = point.y
    audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
    maxVolume = audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    // getStreamMinVolume exists from API 28; older devices use 0.
    minVolume = if (Build.VERSION.SDK_INT >= 28) {
      audioManager!!.getStreamMinVolume(AudioManager.STREAM_MUSIC)
    } else {
      0
    }
    currentVolume = audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
    binding.volumeProgress.max = maxVolume

    // Falls back to 50 when the setting cannot be read.
    val systemBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 50)
    val manufacturer = Build.MANUFACTURER
    val model = Build.MODEL

    // These brands report a minimum brightness that the system value does not reflect.
    brightness =
      if (manufacturer.contains("xiaomi", true)) 0.28f
      else if (model.contains("xiaomi", true) ||
        (manufacturer.contains("oneplus", true) || model.contains("oneplus", true))
      ) 0.28f
      else (systemBrightness % 256).toFloat() / 255
    // For the listed manufacturer and model strings a fixed 0.28 is used. Otherwise the system
    // value is reduced with % 256 and scaled to 0..1; for example, 128 gives 128 / 255 ≈ 0.50, so
    // brightnessPercent is 50.
    brightnessPercent = (brightness * 100).toInt()
    binding.brightnessProgress.max = 100

    // onDestroy replaces this with a different color.
    window.statusBarColor = getColor(2131099931)

    val contentView = findViewById<View>(android.R.id.content)!!
    ViewCompat.setOnApplyWindowInsetsListener(contentView, PlayerInsetsListener(this, 0, 0, 14))

    // Reset to -1 at each player start; the rebind path of resumePlayback resets it the same way.
    PlayerStats.currentVideoPlayedTimeInSec = -1L
    // The banner manager exists only when ads may be shown and the ads SDK has finished
    // initializing; onResume tears it down if ads are later no longer allowed.
    if (AdsHelper.canShowAds2() && AdsSdkInitManager.sdkInitialized.get()) {
      bannerAdManager = BannerRectangularAdManager(
        AdPlacement.videoPlayerRectangle,
        this,
        PlayerBannerListener(this)
      )
      bannerAdManager!!.loadAd()
    }
  }

  override fun onDestroy() {
    // Cleared only when the registry still points at this instance, since a newer player activity
    // may already have registered its own.
    if (ActivePlayerRegistry.closerRef?.get() === closer) {
      ActivePlayerRegistry.closerRef = null
    }
    popupWindow?.dismiss()
    handler.removeCallbacks(hidePromptRunnable)
    handler.removeCallbacks(hideLoadingRunnable)
    resumePositionJob?.cancel(null)
    subtitleLoadJob?.cancel(null)

    val controller = playerController
    if (controller != null) {
      // Saves the position for the current item. Example: at 580000 ms of 600000 ms the progress
      // is 96.7%, which reaches 95, so 0 is stored. With a duration of 0 or less the percentage is
      // 0, so the real position is kept.
      var positionToSave = controller.getCurrentPosition()
      val duration = controller.player?.duration ?: 0L
      val progressPercentage =
        if (duration > 0L) positionToSave.toDouble() / duration * 100 else 0.0
      // Near the end the video starts from the beginning next time.
      if (progressPercentage >= 95.0) positionToSave = 0L
      val windowIndex = controller.getCurrentWindowIndex()
      Logger.info(
        TAG,
        "addVideoPlaybackDataToDB() :: window = $windowIndex, position = $positionToSave" + "video list size = ${videoList.size}"
      )
      // Saved only when the window index fits videoList; the entry's title, duration and size
      // identify the video.
      if (windowIndex >= 0 && windowIndex < videoList.size) {
        val playbackPosition = VideoInfo(
          0L,
          videoList[windowIndex].title,
          videoList[windowIndex].duration,
          videoList[windowIndex].size,
          positionToSave
        )
        PlaybackPositionRepository.save(application, playbackPosition)
      }
      saveSubtitleForWindow(windowIndex)
    }

    // Read before releasePlayer, which clears playerController.
    val repeatMode: Int? = playerController?.getRepeatMode()

    if (::pipController.isInitialized) {
      pipController.release()
    }
    val playerView = binding.playerView
    // Runs the hide action immediately, then drops any pending post of it.
    playerView.hideRunnable.run()
    playerView.hideHandler.removeCallbacks(playerView.hideRunnable)
    PlayerGlobals.externalSubtitleSelected = false
    releasePlayer()
    // With background playback the service keeps playing after this activity is gone; otherwise
    // its player is stopped.
    if (!backgroundPlaybackActive) {
      serviceBinder?.let { it.service.stopPlayback() }
    }
    if (serviceBound) {
      unbindService(serviceConnection)
      serviceBound = false
    }
    serviceBinder = null
    PlayerGlobals.manualOrientation = false
    PlayerGlobals.pausedByUser = false
    window.statusBarColor = getColor(2131099743)
    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

    // On a configuration change the activity is recreated, so the session is not closed.
    if (!isChangingConfigurations) {
      // Guards the lookup, since currentWindow can be past the end of the list.
      if (videoList.size > currentWindow) {
        EventTracker.logVideoClosed(videoList[currentWindow].duration, repeatMode)
      }
      EventTracker.logPlayerSession(PlayerSessionEvent(openedExternally))
      // Play-time totals are persisted and events flushed only when the session really ends.
      PrefsHolder.store.putValue("total_playing_time", PlayerStats.totalPlayingTime)
      PrefsHolder.store.putValue("total_videos_played", PlayerStats.totalVideosPlayed)
      EventTracker.flush()
    }

    super.onDestroy()
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // setIntent makes the new intent the one resumePlayback reads, and passing false marks it as a
    // fresh launch. The queue flag tells resumePlayback to reload even though a controller already
    // exists.
    setIntent(intent)
    handleIntent(intent, false)
    if (intent.hasExtra("playBackQueue")) {
      queueIntentPending = true
    }
  }

  override fun onPause() {
    super.onPause()
    // All of the pause handling is skipped without video access.
    if (StoragePermissionHelper.hasAnyVideoAccess(this)) {
      // Saved for the final branch of resumePlayback, which resumes playback only when this was
      // true.
      PlayerGlobals.playWhenReady = playerController?.player?.playWhenReady ?: false

      // PiP counts as active from either the platform flag or the controller's own state.
      val inPip = (Build.VERSION.SDK_INT >= 24 && isInPictureInPictureMode) ||
          (::pipController.isInitialized && pipController.inPip)
      if (inPip && !keepPlayingOnPause) {
        disableBackgroundPlayback()
      }
      // Playback continues when background playback is on or the player is showing in PiP;
      // otherwise it is paused.
      if (!backgroundPlaybackActive && !inPip) {
        playerController?.pause()
      }
      BackgroundPlaybackState.active.value = backgroundPlaybackActive

      // In PiP the surface stays visible, so the GL surface is paused only outside PiP.
      if (!inPip) {
        val surface = binding.playerView.playerView.videoSurfaceView
        if (surface is GLSurfaceView) {
          surface.onPause()
        }
      }

      // Records a background session only when none is pending or active and an activation source
      // is set; disableBackgroundPlayback clears that source.
      if (backgroundPlaybackActive &&
        MediaHelper.pendingActivation == null && MediaHelper.activeSession == null
      ) {
        val player = playerController?.player
        // A duration of zero or less falls back to the duration extra stored with the media item,
        // then to 0. Example: 125000 ms becomes 125 s.
        val durationMs = player?.duration?.takeIf { it > 0L }
          ?: player?.currentMediaItem?.mediaMetadata?.extras?.getLong("duration") ?: 0L
        val positionMs = player?.currentPosition ?: 0L
        val durationSec = durationMs / 1000
        val isPlaying = player != null && player.isPlaying
        val source = MediaHelper.lastActivationSource
        if (source != null &&
          MediaHelper.pendingActivation == null && MediaHelper.activeSession == null
        ) {
          MediaHelper.recordActivation(durationSec, positionMs, source)
          if (isPlaying) {
            MediaHelper.reportSessionStarted()
          }
        }
      }
    }
  }

  override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
    super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
    // Entering PiP starts an analytics session if none exists, registers the control receiver once
    // and switches the view to PiP mode. Leaving PiP unregisters the receiver and switches the
    // view back.
    if (::pipController.isInitialized) {
      val controller = pipController
      controller.inPip = false
      if (isInPictureInPictureMode) {
        PipState.inPip.value = true
        val player = (controller.onEnterPip as PlayerActionLambda).activity.playerController?.player
        val durationMs = player?.duration?.takeIf { it > 0L }
          ?: player?.currentMediaItem?.mediaMetadata?.extras?.getLong("duration") ?: 0L
        // pipReason is consumed here; with none set, the entry counts as auto_enter.
        val activationSource = controller.pipReason ?: "auto_enter"
        val durationSec = durationMs / 1000
        val positionMs = player?.currentPosition ?: 0L
        val isPlaying = player != null && player.isPlaying
        if (PipAnalytics.session == null) {
          val elapsedRealtime = SystemClock.elapsedRealtime()
          // Duration and position are stored as buckets. The start time is recorded only when the
          // video is playing; otherwise it is 0.
          PipAnalytics.session = PipSession(
            Buckets.durationBucket(durationSec),
            Buckets.elapsedBucket(positionMs, durationSec * 1000L),
            if (isPlaying) elapsedRealtime else 0L
          )
          val session = PipAnalytics.session!!
          EventTracker.logEvent(
            "pip_session_started",
            mapOf(
              "activation_source" to activationSource,
              "video_duration" to session.durationBucket,
              "elapsed_bucket" to session.elapsedBucket
            )
          )
        }
        controller.pipReason = null
        if (!controller.receiverRegistered) {
          val filter = IntentFilter("com.lantarix.pivideoplayer.pip.ACTION_PIP_CONTROL")
          val activity = controller.activity
          // On API 33 and above the receiver is registered with RECEIVER_NOT_EXPORTED, so
          // broadcasts from other apps do not reach it.
          if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(controller.pipReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
          } else {
            activity.registerReceiver(controller.pipReceiver, filter)
          }
          controller.receiverRegistered = true
        }
        controller.playerView.hideRunnable.run()
        controller.playerView.setPipMode(true)
      } else {
        if (controller.receiverRegistered) {
          // runCatching absorbs the exception that unregisterReceiver throws if the receiver is no
          // longer registered.
          runCatching {
            controller.activity.unregisterReceiver(controller.pipReceiver)
          }
          controller.receiverRegistered = false
        }
        controller.playerView.setPipMode(false)
      }
    }

    if (isInPictureInPictureMode) {
      // Entering PiP re-arms onPlayerDismissed and clears each overlay the small window does not
      // show.
      dismissed = false
      hideBannerAd()
      popupWindow?.dismiss()
      handler.removeCallbacks(hidePromptRunnable)
      binding.promptLayout.visibility = View.GONE
      hideLoading()
      return
    }

    // Leaving PiP: onStop will treat this as a dismissal. The current index and position are saved
    // unless a queue intent is about to replace them.
    pipExited = true
    PlayerGlobals.playWhenReady = playerController?.player?.playWhenReady ?: false
    if (!queueIntentPending) {
      val player = playerController?.player
      if (player != null) {
        currentWindow = player.currentMediaItemIndex
        playbackPosition = player.currentPosition
      }
    }
    val player = playerController?.player
    if (player != null) {
      val videoSize = player.videoSize
      if (videoSize != null) {
        // The orientation is chosen again from the video size for full screen.
        updateOrientation(videoSize.width, videoSize.height)
      }
    }
    // Leaving PiP while below STARTED means the PiP window itself went away, so the player is
    // dismissed here rather than waiting for onStop.
    if (!isFinishing && !isChangingConfigurations &&
      lifecycle.currentState < Lifecycle.State.STARTED
    ) {
      onPlayerDismissed()
    }
  }

  override fun onRestoreInstanceState(savedInstanceState: Bundle) {
    super.onRestoreInstanceState(savedInstanceState)
    // Restores the values written by onSaveInstanceState, including the parcelable video list.
    playbackPosition = savedInstanceState.getLong("playbackPosition")
    currentWindow = savedInstanceState.getInt("currentWindow")
    videoList = savedInstanceState.getParcelableArrayList<VideoMetaData>("videoList") as ArrayList<VideoMetaData>
    backgroundPlaybackActive = savedInstanceState.getBoolean("backgroundPlaybackActive")
    pendingUserLaunchUri = savedInstanceState.getString("pendingUserLaunchUri", null)
  }

  override fun onResume() {
    super.onResume()

    // Without video access, permission is requested instead of resuming playback.
    StoragePermissionHelper.currentPermissionType = StoragePermissionHelper.getPermissionType(this)
    if (StoragePermissionHelper.hasAnyVideoAccess(this)) {
      onPermissionGranted()
    } else {
      StoragePermissionHelper.requestStoragePermission(this, false)
    }

    // Clean up the banner ad if consent has been revoked
    if (!AdsHelper.canShowAds2()) {
      // Cleanup and destroy run before the manager is dropped and the ad views hidden.
      bannerAdManager?.cleanup()
      bannerAdManager?.destroy()
      bannerAdManager = null
      binding.adContainer.visibility = View.GONE
      binding.adCloseButton.visibility = View.GONE
    }

    val inPip = Build.VERSION.SDK_INT >= 24 && isInPictureInPictureMode
    // Back in full screen, so an earlier PiP exit no longer counts as a dismissal in onStop.
    if (!isFinishing && !inPip) {
      pipExited = false
    }
    // A PiP session still marked active when returning to full screen is ended as expanded. The
    // flag itself is cleared through a post on the decor view, so it changes on a later pass of
    // the main looper.
    if (PipState.inPip.value == true && !isFinishing && !inPip) {
      PipAnalytics.endSession(PipExitReason.EXPANDED_TO_FULLSCREEN)
      window.decorView.post { PipState.inPip.value = false }
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // Reset first, so with no controller 0 and 0 are saved instead of stale values.
    playbackPosition = 0
    currentWindow = 0
    val controller = playerController
    if (controller != null) {
      playbackPosition = controller.getCurrentPosition()
      currentWindow = controller.getCurrentWindowIndex()
    }
    outState.putLong("playbackPosition", playbackPosition)
    outState.putInt("currentWindow", currentWindow)
    outState.putParcelableArrayList("videoList", videoList)
    outState.putBoolean("backgroundPlaybackActive", backgroundPlaybackActive)
    outState.putString("pendingUserLaunchUri", pendingUserLaunchUri)
  }

  override fun onStart() {
    super.onStart()
    // Reopening the player ends any pending or active background session.
    if (MediaHelper.pendingActivation == null && MediaHelper.activeSession == null) {
      return
    }
    MediaHelper.endSessionIfActive(SessionEndReason.PLAYER_REOPENED)
  }

  override fun onStop() {
    super.onStop()
    isStopped = false

    val inPip = Build.VERSION.SDK_INT >= 24 && isInPictureInPictureMode
    val powerManager = getSystemService(Context.POWER_SERVICE) as? PowerManager
    // screenOff is true when the device is not interactive.
    val screenOff = powerManager != null && !powerManager.isInteractive

    if (inPip && !backgroundPlaybackActive && screenOff) {
      // Screen turned off while in PiP: pause instead of closing.
      PlayerGlobals.pausedByUser = true
      // Records the pause as user-initiated with playWhenReady false, so the final branch of
      // resumePlayback does not restart playback.
      PlayerGlobals.playWhenReady = false
      playerController?.pause()
    } else if ((inPip && !screenOff) || pipExited) {
      // Stopping while in PiP with the screen on, or after a PiP exit, closes the player through
      // onPlayerDismissed.
      onPlayerDismissed()
    }
    // Cleared on every stop, so a PiP exit affects one onStop only.
    pipExited = false
  }

  override fun onUserLeaveHint() {
    super.onUserLeaveHint()
    if (::pipController.isInitialized) {
      val controller = pipController
      val sdkInt = Build.VERSION.SDK_INT
      // From API 31 the system enters PiP automatically.
      if (sdkInt >= 26 &&
        controller.activity.packageManager.hasSystemFeature("android.software.picture_in_picture") &&
        sdkInt < 31
      ) {
        // Enters PiP only if the controller allows it and the video is playing.
        val isPlaying =
          (controller.onEnterPip as PlayerActionLambda).activity.playerController?.player?.isPlaying == true
        if (controller.canEnterPip() && isPlaying) {
          controller.enterPip(null)
        }
      }
    }
  }

  fun handleIntent(intent: Intent?, restoredFromBundle: Boolean) {
    // Intents that ask to reconnect to the service are skipped here, since resumePlayback takes
    // their content from the service's player.
    if (intent != null && !intent.getBooleanExtra("reconnectToService", false)) {
      val hasQueue = intent.hasExtra("playBackQueue")
      val hasData = intent.data != null
      // A queue or data URI replaces the previous content, so all queue state and the launch URI
      // are reset.
      if (hasQueue || hasData) {
        videoList = ArrayList()
        externalVideoUri = null
        openedExternally = false
        currentWindow = 0
        playbackPosition = 0
        pendingUserLaunchUri = null
      }
      if (!restoredFromBundle && (hasQueue || hasData)) {
        userLaunchPending = true
      }
      // When both are present, the queue wins and the data URI is ignored.
      if (hasQueue) {
        videoList = intent.getParcelableArrayListExtra<VideoMetaData>("playBackQueue") ?: ArrayList()
      } else if (hasData) {
        externalVideoUri = intent.data
        openedExternally = true
        // Each external open increments app_open_count and sets it as a user property.
        val appOpenCount = PrefsHolder.store.preferences.getInt("app_open_count", 0) + 1
        PrefsHolder.store.putInt(appOpenCount, "app_open_count")
        EventTracker.setUserProperty(
          "app_open_count",
          PrefsHolder.store.preferences.getInt("app_open_count", 0).toString()
        )
      }
      // The Window extra sets the start index even without a new queue or data URI.
      if (intent.hasExtra("Window")) {
        currentWindow = intent.getIntExtra("Window", 0)
      }
    }
  }

  fun updateOrientation(width: Int, height: Int) {
    // Acts only for positive dimensions, and only when neither orientationLocked nor a manual
    // orientation choice blocks it. Example: 1920x1080 requests sensor landscape, while 1080x1920
    // or a square 1000x1000 requests portrait. The two seek fields get the screen width and height
    // in swapped order between the two cases.
    if (width > 0 && height > 0 && !orientationLocked && !PlayerGlobals.manualOrientation) {
      if (width > height && resources.configuration.orientation != 6) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        PlayerGlobals.orientation = "landscape"
        val playerView = binding.playerView
        playerView.seekStepMs = screenHeight
        playerView.seekAccumulatorMs = screenWidth
        return
      }
      requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
      PlayerGlobals.orientation = "portrait"
      val playerView = binding.playerView
      playerView.seekStepMs = screenWidth
      playerView.seekAccumulatorMs = screenHeight
    }
  }

  fun loadLastSelectedSubtitle() {
    // An out-of-range index shows a toast and records an exception, but still falls through to the
    // resume preference below.
    if (currentWindow >= videoList.size) {
      ToastUtils.showToast(2131886656, this)
      val details = "currentWindow = $currentWindow & videoList.size = ${videoList.size}"
      Logger.error(TAG, "Error inside loadLastSelectedSubtitle(): $details")
      Logger.recordException(Exception("PlayerActivity: currentWindow >= videoList.size"))
    } else {
      val videoMetaData = videoList[currentWindow]
      val mediaUri = currentMediaUri()
      // Any earlier subtitle load is cancelled before a new one starts on the IO dispatcher.
      subtitleLoadJob?.cancel(null)
      subtitleLoadJob = GlobalScope.launch(Dispatchers.IO) { subtitleFileCoroutine(videoMetaData, mediaUri ?: "") }
    }

    // Apply the user's resume-playback preference.
    val defaultOption = getString(2131886571)
    // The stored option is compared with three string resources. One resumes through
    // checkAndResumePlayback(false), one restarts from the beginning, and the default option hides
    // a visible prompt and resumes through checkAndResumePlayback(true). A missing preference
    // takes the default, and a value matching none does nothing.
    val resumeOption = PrefsHolder.store.preferences.getString(getString(2131886574), defaultOption)
    if (resumeOption == getString(2131886576)) {
      resumePositionJob?.cancel(null)
      resumePositionJob = GlobalScope.launch(Dispatchers.IO) { checkAndResumePlayback(false) }
      return
    }
    if (resumeOption == getString(2131886573)) {
      playFromStart()
      return
    }
    if (resumeOption == getString(2131886571)) {
      if (binding.promptLayout.visibility == View.VISIBLE) {
        handler.removeCallbacks(hidePromptRunnable)
        binding.promptLayout.visibility = View.GONE
      }
      resumePositionJob?.cancel(null)
      resumePositionJob = GlobalScope.launch(Dispatchers.IO) { checkAndResumePlayback(true) }
    }
  }

  fun currentMediaUri(): String? {
    // Null when there is no controller, player, current item or local configuration.
    return playerController?.player?.currentMediaItem?.localConfiguration?.uri?.toString()
  }

  fun disableBackgroundPlayback() {
    // No-op when background playback is already off. Otherwise the state, the toggle tint and the
    // PiP parameters are updated, and clearing lastActivationSource stops onPause from recording a
    // background session.
    if (!backgroundPlaybackActive) return
    backgroundPlaybackActive = false
    BackgroundPlaybackState.active.value = false
    binding.playerView.setBackgroundPlayToggleTint(false)
    if (::pipController.isInitialized) {
      pipController.updatePipParams()
    }
    MediaHelper.lastActivationSource = null
  }

  /** Shows the error for an unsupported codec once per media; returns true if one was found. */
  fun handleUnsupportedCodec(): Boolean {
    // Returns false when there is no player, no video track info from VideoUtils, no current item
    // or no URI. The first detection for a URI logs, cancels the resume and subtitle jobs, pauses
    // and shows the error. A repeat detection of the same URI only stops the player. Both cases
    // return true.
    val player = playerController?.player ?: return false
    val tracks = player.currentTracks
    val codecInfo = VideoUtils.findVideoTrack(tracks) ?: return false
    val mediaItem = player.currentMediaItem ?: return false
    val mediaUri = mediaItem.localConfiguration?.uri?.toString() ?: return false
    val state = unsupportedCodecState
    // unsupportedCodecState.unsupportedUri holds the URI last handled here. loadVideoMetaData clears it so a
    // new queue can report again.
    if (mediaUri != state.unsupportedUri) {
      state.unsupportedUri = mediaUri
      val size = videoList.size
      val windowIndex = currentWindow
      val videoMetaData = if (windowIndex >= 0 && windowIndex < size) videoList[windowIndex] else null
      // The set in state.loggedUris spans the activity's lifetime, so each URI is logged at most once even
      // after unsupportedUri is cleared.
      if (state.loggedUris.add(mediaUri)) {
        PlaybackErrorLogger.logPlaybackError(
          null, player, videoMetaData, currentWindow,
          lifecycle.currentState < Lifecycle.State.STARTED,
          FailureReason.UNSUPPORTED_CODEC, codecInfo, TransitionSource.lastSource ?: "unknown"
        )
      }
      resumePositionJob?.cancel(null)
      subtitleLoadJob?.cancel(null)
      // state.pendingUri is consumed here, so a pending-play match counts only for this one detection.
      val wasPendingPlay = mediaUri == state.pendingUri
      state.pendingUri = null
      // Playback resumes after a skip if this URI was about to play, or if the player was set to
      // play when ready.
      val resumeAfterSkip = wasPendingPlay || player.playWhenReady
      playerController?.pause()
      hideLoading()
      val title = mediaItem.mediaMetadata.title?.toString() ?: videoMetaData?.title
      val displayName = ErrorMessages.displayName(title)
      showPlaybackError(FailureReason.UNSUPPORTED_CODEC, null, mediaUri, videoMetaData, displayName, resumeAfterSkip)
      return true
    }
    player.stop()
    return true
  }

  fun enableBackgroundPlayback(source: String) {
    // Turning background playback on closes this screen. onDestroy sees the flag and skips
    // stopPlayback, leaving the service's player running.
    ToastUtils.showToast(2131886139, this)
    backgroundPlaybackActive = true
    BackgroundPlaybackState.active.value = true
    val player = playerController?.player
    // Duration falls back to the item's duration extra when the player reports none.
    val durationMs = player?.duration?.takeIf { it > 0L }
      ?: player?.currentMediaItem?.mediaMetadata?.extras?.getLong("duration") ?: 0L
    MediaHelper.recordActivation(durationMs / 1000, player?.currentPosition ?: 0L, source)
    if (player != null && player.isPlaying) {
      MediaHelper.reportSessionStarted()
    }
    // From API 31, automatic PiP entry is switched off, so leaving the screen does not enter PiP;
    // runCatching absorbs any failure.
    if (::pipController.isInitialized && Build.VERSION.SDK_INT >= 31) {
      runCatching {
        pipController.activity.setPictureInPictureParams(
          PictureInPictureParams.Builder().setAutoEnterEnabled(false).build()
        )
      }
    }
    finish()
  }

  @Throws(IOException::class)
  fun getVideoMetaData(cursor: Cursor?, uri: Uri): VideoMetaData {
    // Reads name, size and path from the first cursor row wherever the columns exist, and the
    // duration from MediaMetadataRetriever. A null or empty cursor gives a fallback entry built
    // from the URI alone. Both paths use id -1.
    if (cursor != null && cursor.moveToFirst()) {
      val columnNames = cursor.columnNames
      Logger.info(TAG, "getVideoMetaDataFromCursorOrURI() :: columnNames : ${columnNames.toList()}")
      val displayName = if (VideoUtils.run { cursor.hasColumn("_display_name") }) {
        cursor.getString(cursor.getColumnIndex("_display_name"))
      } else {
        uri.lastPathSegment.toString()
      }
      var duration = 0L
      val size = if (VideoUtils.run { cursor.hasColumn("_size") }) cursor.getLong(cursor.getColumnIndex("_size")) else 0L
      // The _data column is used only when it holds a non-null value; otherwise the URI string
      // serves as the path.
      val path = if (VideoUtils.run { cursor.hasColumn("_data") } && cursor.getString(cursor.getColumnIndex("_data")) != null) {
        cursor.getString(cursor.getColumnIndex("_data"))
      } else {
        uri.toString()
      }
      val retriever = MediaMetadataRetriever()
      try {
        // file URIs are opened by path, and other URIs through the application context.
        if ("file" == uri.scheme) {
          retriever.setDataSource(uri.path)
        } else {
          retriever.setDataSource(applicationContext, uri)
        }
        val durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        if (durationText != null) {
          // A missing or non-numeric duration leaves 0. A RuntimeException from the retriever is
          // recorded, and the retriever is released either way.
          val parsed = durationText.toLongOrNull()
          if (parsed != null) {
            duration = parsed
          }
        }
      } catch (e: RuntimeException) {
        Logger.recordException(e)
      } finally {
        retriever.release()
      }
      return VideoMetaData(-1, duration, size, displayName, path)
    }
    return VideoMetaData(-1, 0L, 0L, uri.lastPathSegment.toString(), uri.toString())
  }

  fun onPlayerDismissed() {
    // The dismissed flag makes repeated calls from onStop and the PiP callback act once; the
    // player is closed only when background playback is off.
    if (!dismissed) {
      dismissed = true
      PipAnalytics.endSession(PipExitReason.DISMISSED)
      PipState.inPip.value = false
      if (!backgroundPlaybackActive) {
        closePlayer()
      }
    }
  }

  fun finishWithError() {
    // Does nothing when the activity is already finishing or destroyed, so no second toast
    // appears.
    if (!isDestroyed && !isFinishing) {
      ToastUtils.showToast(2131886220, this)
      finish()
    }
  }

  /**
   * Shows the error dialog for the video the user launched, otherwise skips to the next item or
   * finishes when every item has failed.
   */
  fun showPlaybackError(
    reason: FailureReason,
    error: PlaybackException?,
    mediaUri: String?,
    videoMetaData: VideoMetaData?,
    displayName: String,
    resumePlayback: Boolean
  ) {
    // Each call counts one more consecutive failure, and allFailed is true once the count reaches
    // the item count or there is no next item. Example: with 3 items, a first failure gives 1 < 3
    // with a next item, so it skips. A failure on the last item has no next item, so the activity
    // finishes.
    var sourcePath = mediaUri
    val controller = playerController ?: return
    val isUserLaunch = mediaUri != null && mediaUri == pendingUserLaunchUri
    val inPip = Build.VERSION.SDK_INT >= 24 && isInPictureInPictureMode
    errorCount++
    val itemCount = controller.player?.mediaItemCount ?: 0
    val failedCount = errorCount
    val hasNext = controller.player?.hasNextMediaItem() ?: false
    val allFailed = !(failedCount < itemCount && hasNext)

    // The dialog is shown only for the user-launched item outside PiP, and only while the fragment
    // manager can still commit and no error dialog is showing.
    if (isUserLaunch && !inPip) {
      val canSkip = !allFailed
      if (!isFinishing && !isDestroyed && !supportFragmentManager.isStateSaved && !isErrorDialogShowing()) {
        // Reason ordinal 6 has no key, so the dialog gets the PlaybackException error code name,
        // or unknown when there is no exception; other ordinals give a key and no code.
        val reasonKey: String? = when (reason.ordinal) {
          0 -> "empty"
          1 -> "missing"
          2 -> "permission"
          3 -> "malformed"
          4 -> "unrecognized"
          5 -> "incomplete"
          6 -> null
          7 -> "unsupported_codec"
          else -> throw NoWhenBranchMatchedException()
        }
        val errorCode = if (reasonKey == null) {
          if (error != null) PlaybackException.getErrorCodeName(error.errorCode) else "unknown"
        } else {
          null
        }
        val dialogShown = try {
          // Only ordinals 0 to 2 have a body text; the rest pass 0.
          val bodyRes: Int? = when (reason.ordinal) {
            0 -> 2131886215
            1 -> 2131886216
            2 -> 2131886217
            3, 4, 5, 6, 7 -> null
            else -> throw NoWhenBranchMatchedException()
          }
          // The stored path takes precedence over the URI when the file extension category is
          // derived from the last path segment.
          val path = videoMetaData?.path
          if (path != null) {
            sourcePath = path
          }
          val fileExtension = PlaybackErrorLogger.getFileExtensionCategory(sourcePath?.substringAfterLast('/', sourcePath))
          val dialog = PlaybackErrorDialog()
          val arguments = Bundle()
          arguments.putString("name", displayName)
          arguments.putInt("bodyRes", bodyRes ?: 0)
          arguments.putBoolean("hasNext", canSkip)
          arguments.putString("reason", reasonKey)
          arguments.putString("errorCode", errorCode)
          arguments.putString("fileExt", fileExtension)
          dialog.arguments = arguments
          dialog.show(supportFragmentManager, "PlaybackErrorDialog")
          true
        } catch (e: IllegalStateException) {
          Logger.logWarningWithException(e, TAG, "playback error dialog suppressed")
          false
        }
        if (dialogShown) {
          // With the dialog shown, the player is stopped and the method returns without skipping
          // or finishing.
          controller.player?.stop()
          return
        }
      }
    }

    if (allFailed) {
      // The count resets, any PiP session ends as an error, and background playback is cleared so
      // onDestroy stops the service's player.
      errorCount = 0
      if (PipAnalytics.session != null) {
        PipAnalytics.endSession(PipExitReason.ERROR)
      }
      if (!inPip) {
        showToast(ErrorMessages.errorMessage(this, displayName, true))
      }
      backgroundPlaybackActive = false
      finish()
    } else {
      if (!inPip) {
        showToast(ErrorMessages.errorMessage(this, displayName, false))
      }
      // The skip is marked as automatic before moving on, and playback restarts only when
      // resumePlayback is true.
      skippedAfterError = true
      TransitionSource.autoSkip = true
      controller.next()
      if (resumePlayback) {
        controller.play()
      }
    }
  }

  companion object {
    /**
     * Log tag used by this activity's log calls.
     */
    @JvmField
    val TAG: String = Logger.makeTag("PlayerActivity")
  }
}
