/*
 * Shows the videos of one folder in a full-screen dialog, taking the folder path from the
 * "folder_path" argument, the list from the folder cache of VideoFileRemover's database and the
 * order from the saved sort preferences. onCreateView stores the binding, and onViewCreated sets
 * up the toolbar, adapter and fast scroller, then subscribes to the file-delete status so
 * updateList rebuilds the list. onDestroyView releases the adapter and binding. Item clicks and
 * the play action start playback of the whole shown list at the clicked entry and close the
 * dialog. The delete action asks for confirmation and hands a one-item list and this fragment to
 * VideoActionClickListener.
 */
package app.videolist

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.media.session.tinyDB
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
import flags.FeatureFlagUtil
import app.video.data.VideoFileRemover
import callbacks.ItemSelectionCallback
import com.bumptech.glide.Glide
import com.futuremind.recyclerviewfastscroll.FastScroller
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.helpers.SortHelper
import com.lantarix.pivideoplayer.ui.adapters.VideoFilesAdapter
import holders.ResultHolder
import app.drag.DeleteListener
import app.model.MediaItem
import pi.logger.LogHelper
import app.records.toVideoRecord

class FolderVideosDialogFragment : DialogFragment(),
    ItemSelectionCallback, DeleteListener {

    /**
     * Valid only between onCreateView and onDestroyView; the binding!! uses below rely on being
     * called inside that window.
     */
    var binding: ResultHolder? = null
    var adapter: VideoFilesAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ResultHolder.inflate(inflater, container).also {
            binding = it
        }.root as ConstraintLayout

    /**
     * Releases the adapter's resources and drops both references. The delete-status observer is
     * bound to viewLifecycleOwner, so it stops with the view and does not reach updateList's
     * binding!! after this.
     */
    override fun onDestroyView() {
        adapter?.onActivityDestroy()
        adapter = null
        binding = null
        super.onDestroyView()
    }

    /**
     * Runs in onStart, once the dialog's window exists. It stretches the window over the whole
     * screen and clears its background so only the layout draws.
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
        // instead of building the list from data that is not loaded.
        if(savedInstanceState != null && FeatureFlagUtil.partialAccessFlag.value != true) {
            dismiss()
            return
        }

        // Non-null here because onCreateView has just set it.
        val b = binding!!

        // Use folder name as title
        val folderPath = requireArguments().getString("folder_path") ?: ""
        // The title is the last path segment: "/sdcard/Movies" gives "Movies", and a missing
        // argument gives an empty title.
        val name = java.io.File(folderPath).name


        (b.toolbar as Toolbar).apply {
            title = name
            setNavigationIcon(R.drawable.ic_arrow_back)
            setNavigationOnClickListener { dismiss() }
            inflateMenu(R.menu.floating_action_mode_menu)
            // Menu item clicks are consumed and do nothing.
            setOnMenuItemClickListener { true }
        }

        val activity = requireActivity() as AppCompatActivity
        val glide = Glide.with(this)
        adapter = VideoFilesAdapter(activity, this, glide)

        (b.recyclerView as RecyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext())
            // Qualified with the fragment, because inside apply the bare name would refer to the
            // RecyclerView's own adapter property.
            adapter = this@FolderVideosDialogFragment.adapter
        }
        (b.fastScroller as FastScroller).setRecyclerView(b.recyclerView as RecyclerView)
        (b.frameLayout as FrameLayout).visibility = View.GONE

        // Each change of the delete status rebuilds the list, so removed files drop out.
        VideoFileRemover.fileDeleteStatus.observe(viewLifecycleOwner) { updateList() }

        updateList()

    }

    /**
     * A plain Dialog without a title bar; onStart then sizes its window.
     */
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
                .setPositiveButton(android.R.string.yes, VideoActionClickListener(this, videos, 1))
                .setNegativeButton(android.R.string.no, null)
                .setCancelable(false)
                .create()
            confirmDelete.show()

            // Looked up after show(), once the dialog's content is set up; if the view is not
            // found, the safe call leaves the direction unchanged. Locale direction lays the
            // message out right-to-left in RTL locales.
            confirmDelete.findViewById<TextView>(android.R.id.message)?.textDirection =
                View.TEXT_DIRECTION_LOCALE
        }
    }

    override fun onDeleteSuccess(videos: List<MediaItem>) {
        VideoFileRemover.deleteVideos(videos?: return)
        // The toast is skipped when the fragment is detached. Otherwise it puts the item count
        // before the message text, so three items show "3 " followed by the string.
        context?.apply {
            val numVideos = videos.size
            Toast.makeText(
                this, "$numVideos ${getString(R.string.videos_restored_msg)}",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onDeleteFailure(videos: List<MediaItem>) {
        VideoFileRemover.deleteVideos(videos?: return)
        context?.apply {
            Toast.makeText(
                this, R.string.video_delete_fail_msg,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onDeletePartial(videos: List<MediaItem>) {
        VideoFileRemover.deleteVideos(videos?: return)
        context?.let {
            Toast.makeText(it, R.string.videos_saved_msg, Toast.LENGTH_SHORT).show()
        }
    }

    fun playVideo(media: MediaItem) {

        // Returns silently once the view, and with it the adapter, has been destroyed.
        val currentList = adapter?.currentList ?: return

        // Matches by id in the list now shown rather than by click position, so a list refreshed
        // since the click still starts at the right entry. If the item is now third, playback gets
        // the whole list as video records with start index 2.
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

        // Reported with the page name, the start position, the list size and true; the history
        // dialog passes false.
        EventManager.trackVideoClick("folder_videos_page", index, currentList.size, true)
        dismiss()
    }

    /**
     * While the database is null, only the progress bar shows. The library videos observer calls
     * this again on each change.
     */
    fun updateList() {
        val d = VideoFileRemover.database
        if(d == null) {
            binding!!.apply {
                (progressBar as ProgressBar).visibility = View.VISIBLE
                (recyclerView as RecyclerView).visibility = View.GONE
                (emptyText as TextView).visibility = View.GONE
            }
            return
        }

        val folderPath = requireArguments().getString("folder_path") ?: ""
        // A folder missing from the cache yields an empty list, which ends with the empty text
        // shown. The list is copied into a mutable list before sorting.
        val list = (d.folderCache[folderPath]?.videos ?: emptyList()).toMutableList()
        // Both preferences default to 1. The third argument is sortOrder == 0, so a stored 0
        // passes true and the default passes false.
        val videos = SortHelper.sortList(
            tinyDB.preferences.getInt("sortParameter", 1),
            list,
            tinyDB.preferences.getInt("sortOrder", 1) == 0
        )

        binding!!.apply {
            (progressBar as ProgressBar).visibility = View.GONE
            // An empty list is submitted too, so old rows are cleared before the empty text shows.
            adapter?.submitList(videos)
            if(videos.isEmpty()) {
                (recyclerView as RecyclerView).visibility = View.GONE
                (emptyText as TextView).visibility = View.VISIBLE
            } else {
                (emptyText as TextView).visibility = View.GONE
                (recyclerView as RecyclerView).visibility = View.VISIBLE
            }
        }
    }

    companion object {
        /**
         * Exposes TAG to Java callers as a plain static field.
         */
        @JvmField
        val TAG = LogHelper.toLogTag("FolderVideosDialogFragment")

        /** The dialog of the folder at [folderPath] (read back from the "folder_path" argument). */
        fun newInstance(folderPath: String): FolderVideosDialogFragment =
            FolderVideosDialogFragment().apply { arguments = Bundle().apply { putString("folder_path", folderPath) } }
    }
}
