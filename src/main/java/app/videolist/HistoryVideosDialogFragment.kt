/*
 * Shows the recently played videos in a full-screen dialog whose toolbar offers a clean-history
 * action. The list comes from the LiveData returned by MediaHelper.getRecentVideos, observed with
 * viewLifecycleOwner. Each emission hides the progress bar and shows either the list or the empty
 * text. The progress bar is shown up front only while VideoFileRemover.database is null. Clicks
 * start playback of the shown list at the clicked entry and close the dialog, and deletes go
 * through a confirmation dialog and VideoActionClickListener.
 */
package app.videolist

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.EventManager
import app.media4.PlaybackLauncher
import app.playback.util.MediaHelper
import flags.FeatureFlagUtil
import app.video.data.VideoFileRemover
import callbacks.ItemSelectionCallback
import com.bumptech.glide.Glide
import com.futuremind.recyclerviewfastscroll.FastScroller
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.ui.adapters.VideoFilesAdapter
import holders.ResultHolder
import app.drag.DeleteListener
import app.model.MediaItem
import pi.logger.LogHelper
import app.records.toVideoRecord

class HistoryVideosDialogFragment : DialogFragment(), ItemSelectionCallback, DeleteListener {

    /**
     * Valid only between onCreateView and onDestroyView; the binding!! calls in onViewCreated and
     * its observer depend on that.
     */
    var binding: ResultHolder? = null
    var adapter: VideoFilesAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ResultHolder.inflate(inflater, container).also {
            binding = it
        }.root as ConstraintLayout

    /**
     * Releases the adapter and drops both references. The recent-videos observer is bound to
     * viewLifecycleOwner, so it stops before binding becomes null.
     */
    override fun onDestroyView() {
        adapter?.onActivityDestroy()
        adapter = null
        binding = null
        super.onDestroyView()
    }

    /**
     * Once the window exists, it fills the whole screen with a transparent background so only the
     * layout draws.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // On recreation, if the in-place dialogs flag is off (a null value counts as not ready), dismiss
        // instead of showing a list from data that is not loaded.
        if(savedInstanceState != null && FeatureFlagUtil.partialAccessFlag.value != true) {
            dismiss()
            return
        }

        // Non-null here because onCreateView has just set it.
        val b = binding!!

        val name = getString(R.string.video_history)
        (b.toolbar as Toolbar).apply {
            title = name
            setNavigationIcon(R.drawable.ic_arrow_back)
            setNavigationOnClickListener { dismiss() }
            inflateMenu(R.menu.history_menu)
            run {
                val label = getString(R.string.clean_history)
                val spannableTitle = SpannableString(label)
                // The span runs from index 0 to the label's length, so the whole clean-history
                // title is drawn in opaque white. If the inflated menu lacks the item, findItem
                // returns null and the title stays unchanged.
                spannableTitle.setSpan(ForegroundColorSpan(0xFFFFFFFF.toInt()), 0, spannableTitle.length, 0)

                menu.findItem(R.id.action_clean_video_history)?.title = spannableTitle
            }
            // Only the clean-history item does anything, but every click is reported as handled by
            // returning true.
            setOnMenuItemClickListener { item ->
                item.itemId.let {
                    if (it == R.id.action_clean_video_history) {
                        com.lantarix.pivideoplayer.ui.dialogs.InfoDialog.showCleanVideoHistoryDialog(requireActivity())
                    }
                }
                true
            }
        }

        val activity = requireActivity() as AppCompatActivity
        val glide = Glide.with(this)
        adapter = VideoFilesAdapter(activity, this, glide)

        (b.recyclerView as RecyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@HistoryVideosDialogFragment.adapter
        }
        (b.fastScroller as FastScroller).setRecyclerView(b.recyclerView as RecyclerView)
        (b.frameLayout as FrameLayout).visibility = View.GONE

        // If the database is already loaded, the progress bar keeps the layout's own visibility
        // until the first emission hides it.
        if(VideoFileRemover.database == null) {
            (b.progressBar as ProgressBar).visibility = View.VISIBLE
            (b.recyclerView as RecyclerView).visibility = View.GONE
            (b.emptyText as TextView).visibility = View.GONE
        }

        // Every emission is submitted, an empty one included, so stale rows are cleared before the
        // empty text shows.
        MediaHelper.getRecentVideos().observe(viewLifecycleOwner) { videos ->
            val holder = binding!!
            (holder.progressBar as ProgressBar).visibility = View.GONE
            adapter?.submitList(videos)
            if(videos.isEmpty()) {
                (holder.recyclerView as RecyclerView).visibility = View.GONE
                (holder.emptyText as TextView).visibility = View.VISIBLE
            } else {
                (holder.emptyText as TextView).visibility = View.GONE
                (holder.recyclerView as RecyclerView).visibility = View.VISIBLE
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onItemClicked(item: Any) {
        playVideo(item as MediaItem)
    }

    override fun onItemLongClicked(item: Any) {
        item as MediaItem
    }

    override fun onMenuAction(id: Int, item: Any) {
        val metaData = item as MediaItem
        if (id == R.id.action_play) {
            playVideo(metaData)
        } else if (id == R.id.action_share) {
            context?.let {
                Toast.makeText(it, R.string.not_operational_yet, Toast.LENGTH_SHORT).show()
            }
        } else if (id == R.id.action_delete) {
            val videos = arrayListOf(metaData)
            val confirmDelete = AlertDialog.Builder(requireContext())
                .setTitle(R.string.delete_warning_title)
                .setMessage(R.string.move_to_recycle_bin_warning)
                .setPositiveButton(android.R.string.yes, VideoActionClickListener(this, videos, 2))
                .setNegativeButton(android.R.string.no, null)
                .setCancelable(false)
                .create()
            confirmDelete.show()

            // Read after show(), once the dialog's content is set up; if the view is not found,
            // nothing changes. Locale direction makes the message follow RTL locales.
            confirmDelete.findViewById<TextView>(android.R.id.message)?.textDirection =
                View.TEXT_DIRECTION_LOCALE
        }
    }

    override fun onDeleteSuccess(videos: List<MediaItem>) {
        VideoFileRemover.deleteVideos(videos ?: return)

        // The toast is skipped when the fragment is detached. Otherwise it puts the item count
        // first, so two items show "2 " followed by the message string.
        context?.apply {
            val numVideos = videos.size
            Toast.makeText(
                this, "$numVideos ${getString(R.string.videos_restored_msg)}",
                Toast.LENGTH_SHORT
            ).show()
        }

    }

    override fun onDeleteFailure(videos: List<MediaItem>) {
        VideoFileRemover.deleteVideos(videos ?: return)
        context?.apply {
            Toast.makeText(
                this, R.string.video_delete_fail_msg,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onDeletePartial(videos: List<MediaItem>) {
        VideoFileRemover.deleteVideos(videos ?: return)
        context?.let { Toast.makeText(it, R.string.videos_saved_msg, Toast.LENGTH_SHORT).show() }
    }

    fun playVideo(media: MediaItem) {

        // Returns silently after the view, and with it the adapter, has been destroyed.
        val currentList = adapter?.currentList ?: return

        // Matches by id in the list now shown, so an entry that moved since the click still starts
        // at its current position. If it sits first, playback starts at index 0 of the full
        // converted list.
        val index = currentList.indexOfFirst { it.id == media.id }
        if(index < 0) {
            LogHelper.logWarning(TAG, "playVideo() :: video ${media.id} is no longer listed. Not going to do anything")
            return
        }

        PlaybackLauncher.startPlayback(
            requireActivity(),
            ArrayList(currentList.map { it.toVideoRecord() }),
            index
        )

        // Reported with the page name, position, list size and false; the folder dialog passes
        // true.
        EventManager.trackVideoClick("history_page", index, currentList.size, false)
        // Closes the dialog once playback has been started.
        dismiss()
    }

    companion object {
        /**
         * Exposes TAG to Java callers as a plain static field.
         */
        @JvmField
        val TAG = LogHelper.toLogTag("HistoryVideosDialogFragment")
    }
}
