/*
 * Drives a banner that shows the playing item's artwork, title and position, with controls to
 * reopen, toggle or stop playback. The banner is visible only while BackgroundPlaybackState.active
 * is true, and it connects to the playback service's session only then. connectController starts
 * an asynchronous MediaController build. onMediaControllerConnected adopts the result, registers
 * positionListener and starts a one-second refresh loop. releaseController undoes all of this on
 * stop or when background mode ends. Taps go to BannerClickListener, which reads controller and
 * getAnalyticsScreen.
 */
package app.videolist

import android.content.ComponentName
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaMetadata
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import app.media3.MediaTaskRunnable
import androidx.media3.common.Player
import app.playback.BackgroundPlaybackState
import app.ui.base.BaseDrawerActivity
import com.bumptech.glide.Glide
import com.google.common.util.concurrent.ListenableFuture
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.service.AppPlaybackService
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Locale
import pi.logger.LogHelper

/**
 * Minimal persistent banner fragment for background playback mode.
 * Displays: thumbnail, title, position, play/pause, and stop controls.
 */
class BackgroundPlaybackBannerFragment : Fragment() {

    var binding: BannerBinding? = null

    // Held so onStop() can release ONLY the objects this fragment created.
    var controllerFuture: ListenableFuture<MediaController>? = null
    /**
     * Null until a build completes and is adopted; BannerClickListener treats null as nothing to
     * control.
     */
    var controller: MediaController? = null
    /**
     * The single running refresh loop, launched in the fragment's lifecycleScope, so it also ends
     * when the fragment is destroyed.
     */
    private var updateJob: Job? = null

    private val positionListener = object : Player.Listener {
        override fun onEvents(player: Player, events: Player.Events) {
            // Metadata is rebound only when it changed, while the play state and position are
            // refreshed on every batch of events.
            if (events.contains(Player.EVENT_MEDIA_METADATA_CHANGED)) bindMetadata(player.mediaMetadata)
            binding?.playPauseButton?.isSelected = player.isPlaying
            updatePosition()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = BannerBinding.inflate(inflater, container, false)
        // The action code picks the handler: 0 opens the player, 1 toggles play/pause and 2 stops
        // playback.
        binding!!.root.setOnClickListener(BannerClickListener(this, 0))
        binding!!.playPauseButton.setOnClickListener(BannerClickListener(this, 1))
        binding!!.closeButton.setOnClickListener(BannerClickListener(this, 2))
        return binding!!.root
    }

    private fun bindMetadata(metadata: MediaMetadata) {
        val b = binding ?: return
        b.titleText.text = metadata.title?.toString()?.takeIf { it.isNotBlank() } ?: getString(R.string.unknown_title)
        val artworkUri = metadata.artworkUri
        // Artwork loads only while the fragment is attached; without artwork the thumbnail is
        // cleared so the previous item's image isn't left behind.
        if (artworkUri != null && isAdded) {
            Glide.with(b.thumbnail).load(artworkUri).centerCrop().into(b.thumbnail)
            return
        }
        b.thumbnail.setImageDrawable(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Only activate when explicitly in background playback mode.
     * Each onStart() creates its own MediaController future so the banner
     * is fully isolated from the parent Activity's controller/listener lifecycle.
     * onStop() reverses the build.
     */
    override fun onStart() {
        super.onStart()
        connectController()
    }

    /**
     * Shown only while playback runs in the background: a start or a stop while the screen shows
     * connects or releases the controller as onStart() and onStop() do.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        BackgroundPlaybackState.active.observe(viewLifecycleOwner) { active ->
            view.visibility = if (active) View.VISIBLE else View.GONE
            // The null check stops a second build from starting when onStart has already
            // connected, since the observer also fires as the view starts.
            if (!active) releaseController() else if (controllerFuture == null) connectController()
        }
    }

    private fun connectController() {
        if (BackgroundPlaybackState.active.value != true) {
            LogHelper.logInfo(TAG, "connectController :: skipped — bg playback inactive")
            return
        }
        val context = requireContext()
        val token = SessionToken(context, ComponentName(context, AppPlaybackService::class.java))
        val future = MediaController.Builder(context, token).buildAsync()
        controllerFuture = future
        // Runs on the main thread once the build finishes, whether it succeeded or not.
        future.addListener(MediaTaskRunnable(this, 7, future), ContextCompat.getMainExecutor(context))
    }

    /**
     * Adopts the connected [controller] and starts position updates.
     */
    fun onMediaControllerConnected(controller: MediaController) {
        // Adopting the same controller again does nothing; a different one takes over only after
        // the listener is removed from the old one, so events are not handled twice.
        if (this.controller != null) {
            if (this.controller === controller) {
                LogHelper.logInfo(TAG, "onMediaControllerConnected :: already adopted same controller, skipping")
                return
            }
            LogHelper.logInfo(TAG, "onMediaControllerConnected :: replacing stale controller")
            this.controller?.removeListener(positionListener)
        }
        this.controller = controller
        controller.addListener(positionListener)
        val metadata = controller.mediaMetadata
        bindMetadata(metadata)
        binding?.playPauseButton?.isSelected = controller.isPlaying
        updatePosition()
        startPositionUpdates()
    }

    private fun startPositionUpdates() {
        updateJob?.cancel()
        updateJob = lifecycleScope.launch { runPositionUpdateLoop(this@BackgroundPlaybackBannerFragment) }
    }

    internal fun updatePosition() {
        val b = binding ?: return
        val player = controller ?: return
        val current = player.currentPosition
        val duration = player.duration
        // Media3 reports an unknown duration as a negative value, so only the current time is
        // shown then; for example, 65,000 ms into a 3,600,000 ms item reads 01:05/1:00:00.
        val timeText = if (duration > 0) {
            String.format(Locale.getDefault(), "%s/%s", current.formatTime(), duration.formatTime())
        } else {
            current.coerceAtLeast(0L).formatTime()
        }
        b.positionText.text = timeText
    }

    private fun Long.formatTime(): String {
        // Truncates to whole seconds and shows hours only when nonzero: 3,725,000 ms gives 3725 s,
        // which is 1 h, 2 min and 5 s and reads 1:02:05.
        val totalSeconds = this / 1000
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60

        return if (hours > 0) {
            String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
        }
    }

    fun getAnalyticsScreen(): String {
        // Falls back to "unknown" when the host is not a BaseDrawerActivity or gives no name.
        return (activity as? BaseDrawerActivity)?.getScreenName() ?: "unknown"
    }

    /**
     * Release ONLY the listener + controller THIS fragment built.
     */
    override fun onStop() {
        super.onStop()
        releaseController()
    }

    private fun releaseController() {
        // Stops the loop first and detaches the listener before releasing the future. All three
        // fields are then cleared, so the observer's null check lets a later start connect again.
        updateJob?.cancel()
        updateJob = null
        controller?.removeListener(positionListener)
        controllerFuture?.let { MediaController.releaseFuture(it) }
        controllerFuture = null
        controller = null
    }

    companion object {
        val TAG = LogHelper.toLogTag("BackgroundPlaybackBannerFragment")
    }
}
