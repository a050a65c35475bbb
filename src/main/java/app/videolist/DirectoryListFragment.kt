/*
 * Shows the folder list with a fast scroller, a loading bar, a plain empty message and an optional
 * partial-access strip, and handles folder selection and delete results. onCreateView looks up
 * each required child view and builds the binding. It then creates the view model and adapter and
 * attaches four DirectoryObserver instances, so all later list, progress, playback and share
 * updates arrive through those observers. The binding and strip view are cleared in onDestroyView,
 * so later uses read them through null checks. Selection state is spread across the companion's
 * selectionMode flag, the adapter's selection tracker and the action mode.
 */
package app.videolist

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.view.ActionMode
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.EventManager
import app.binding.ControlsBinding
import app.diagnostics.MultiCallbackAdapter
import app.drag.DeleteCallback
import app.media4.StoragePermissionHelper
import app.media4.VideoUtils
import app.model.FolderCacheEntry
import app.callbacks.NavigationCallback
import app.player.gesture.PlayerClickHandler
import app.player.ui.DispatchingClickListener
import callbacks.ItemSelectionCallback
import androidx.lifecycle.ViewModelProvider
import app.ui.home.DirectoryAdapter
import app.video.DirectoryListViewModel
import app.video.data.VideoFileRemover
import flags.FeatureFlagUtil
import factories.RecordsViewModelFactory
import androidx.viewbinding.ViewBindings
import com.futuremind.recyclerviewfastscroll.FastScroller
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.ui.activity.HomeActivity
import com.lantarix.pivideoplayer.ui.activity.VideosInsideFolderActivity
import pi.logger.LogHelper
import com.lantarix.pivideoplayer.helpers.AppExecutors
import media.MediaAccessType
import widget.BannerBinding

/**
 * Serves as the adapter's item callback and as the DeleteCallback that VideoActionClickListener
 * registers or passes on when it starts a folder deletion.
 */
class DirectoryListFragment : Fragment(), ItemSelectionCallback, DeleteCallback {

    /** ViewModel of the [DirectoryListFragment] */
    lateinit var directoryListViewModel: DirectoryListViewModel
    /**
     * Created in onCreateView; its selectionTracker holds the selected folders that
     * updateSelection toggles.
     */
    lateinit var adapter: DirectoryAdapter
    /** Used as context */
    lateinit var mActivity: HomeActivity

    /**
     * Inflated from emptyStub the first time partial access is seen; null before that and again
     * after onDestroyView.
     */
    var emptyView: View? = null
        private set
    var viewBinding: BannerBinding? = null
        private set
    /**
     * Set on the first long click when null, and finished on pause or when the selected count
     * drops to zero.
     */
    var actionMode: ActionMode? = null
    val actionModeCallback: MultiCallbackAdapter = MultiCallbackAdapter(this, 12)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the FragmentManager attaches the returned view itself.
        val view = inflater.inflate(2131558496, container, false)
        // id of the child view looked up last, reported when it is missing
        var id = 2131362229
        // Each required child is looked up in turn, and a miss at any step falls through every
        // nested if to the throw at the end.
        val controlsView = ViewBindings.findChildViewById<View>(view, 2131362229)
        if (controlsView != null) {
            val controls = ControlsBinding.bind(controlsView)
            id = 2131362350
            val progressBar = ViewBindings.findChildViewById<View>(view, 2131362350) as ProgressBar?
            if (progressBar != null) {
                id = 2131362415
                val recyclerView = ViewBindings.findChildViewById<View>(view, 2131362415) as RecyclerView?
                if (recyclerView != null) {
                    id = 2131362530
                    val emptyStub = ViewBindings.findChildViewById<View>(view, 2131362530) as ViewStub?
                    if (emptyStub != null) {
                        id = 2131362606
                        val message = ViewBindings.findChildViewById<View>(view, 2131362606) as TextView?
                        if (message != null) {
                            id = 2131362629
                            val fastScroller = ViewBindings.findChildViewById<View>(view, 2131362629) as FastScroller?
                            if (fastScroller != null) {
                                // The root is cast to ConstraintLayout, so the layout's root
                                // element must be one.
                                viewBinding = BannerBinding(view as ConstraintLayout, controls, progressBar, recyclerView, emptyStub, message, fastScroller)

                                // The cast throws if the hosting activity is not a HomeActivity;
                                // mActivity later backs toasts, strings, the action mode and
                                // library refresh.
                                mActivity = activity as HomeActivity
                                val factory = RecordsViewModelFactory(mActivity.application, 0)
                                // Scoped to this fragment, so the same view model instance is
                                // returned when the view is recreated while the fragment lives.
                                directoryListViewModel = ViewModelProvider(this, factory).get(DirectoryListViewModel::class.java)
                                adapter = DirectoryAdapter(mActivity, this)
                                adapter.onSelectionChanged = NavigationCallback(this, 3)

                                viewBinding?.let { binding ->
                                    binding.recyclerView.layoutManager = LinearLayoutManager(mActivity)
                                    binding.recyclerView.adapter = adapter
                                    binding.fastScroller.setRecyclerView(binding.recyclerView)
                                }
                                // Observers follow viewLifecycleOwner. videoDeleteStatus (kind 1)
                                // drives the progress bar, directoryDeleteStatus (kind 0) fills
                                // the list, videos (kind 3) opens sharing, and directories (kind
                                // 2) starts playback.
                                VideoFileRemover.videoDeleteStatus.observe(viewLifecycleOwner, DirectoryObserver(this, 1))
                                VideoFileRemover.directoryDeleteStatus.observe(viewLifecycleOwner, DirectoryObserver(this, 0))
                                directoryListViewModel.videos.observe(viewLifecycleOwner, DirectoryObserver(this, 3))
                                directoryListViewModel.directories.observe(viewLifecycleOwner, DirectoryObserver(this, 2))
                                viewBinding?.let { binding ->
                                    binding.controls.button.setOnClickListener(PlayerClickHandler(this, 3, binding))
                                }
                                // Runs after the binding exists so the strip can inflate into
                                // emptyStub; its impression check returns early because the
                                // fragment is not yet resumed.
                                updateEmptyState()
                                return viewBinding?.root
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup above returned null; getResourceName turns the stored id into
        // a readable name for the message.
        throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(id)))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Delete callbacks that arrive after this, such as hideProgress, then find null and skip
        // their view work.
        viewBinding = null
        emptyView = null
    }

    override fun onPause() {
        super.onPause()
        // A null actionMode makes this a no-op.
        actionMode?.finish()
    }

    override fun onResume() {
        super.onResume()
        // An impression is checked on each resume, since trackFolderImpression does nothing while
        // the fragment is not resumed.
        trackFolderImpression()
    }

    override fun onDeleteSuccess(deletedVideoTrackInfoList: List<FolderCacheEntry>) {
        LogHelper.log(TAG, "onSuccess() :: deletedVideoTrackInfoList : $deletedVideoTrackInfoList")
        hideProgress()
        // The deleted folders go to deleteDirectories, and the toast prefixes their count; for
        // example, three folders give "3 " followed by the success string.
        VideoFileRemover.deleteDirectories(deletedVideoTrackInfoList)
        Toast.makeText(mActivity, "${deletedVideoTrackInfoList.size} ${mActivity.getString(R.string.folders_deleted_successfully)}", Toast.LENGTH_SHORT).show()
    }

    override fun onDeleteFailure(deletedVideoTrackInfoList: List<FolderCacheEntry>) {
        LogHelper.log(TAG, "onFailure() :: deletedVideoTrackInfoList : $deletedVideoTrackInfoList")
        hideProgress()
        // Failure forwards the list to deleteDirectories exactly as success does; only the toast
        // text differs.
        VideoFileRemover.deleteDirectories(deletedVideoTrackInfoList)
        Toast.makeText(mActivity, R.string.folders_delete_not_supported, Toast.LENGTH_SHORT).show()
    }

    /** Reads the library again; the folders arrive through the hub's folder list. */
    fun loadFolders() {
        mActivity.refreshMediaLibrary()
    }

    /** Hides the progress bar */
    fun hideProgress() {
        viewBinding?.progressBar?.isVisible = false
    }

    fun showError() {
        // DirectoryObserver's share branch calls this instead of opening the chooser when partial
        // media access is on.
        Toast.makeText(mActivity, R.string.media_access_not_granted_to_manage_files_message, Toast.LENGTH_SHORT).show()
    }

    /** Shows the access strip when only partial media access is granted */
    fun updateEmptyState() {
        val context = context
        // A detached fragment has no context, so the strip step is skipped but the impression
        // check below still runs.
        if (context != null) {
            if (StoragePermissionHelper.hasPartialAccess(context)) {
                viewBinding?.apply {
                    // A ViewStub leaves its parent once inflated, so a non-null parent means first
                    // inflation; later calls reuse emptyView and its click handler.
                    if (emptyStub.parent != null) {
                        emptyView = emptyStub.inflate()
                        emptyView?.findViewById<TextView>(R.id.message)?.text = VideoUtils.buildHighlightedText(requireContext())
                        emptyView?.findViewById<TextView>(R.id.manage_access)?.setOnClickListener(DispatchingClickListener(this@DirectoryListFragment, 17))
                    }
                }
                emptyView?.isVisible = true
            } else {
                // Without partial access the strip is hidden if it was ever inflated; if it was
                // not, emptyView is null and nothing happens.
                emptyView?.isVisible = false
            }
        }
        trackFolderImpression()
    }

    fun trackFolderImpression() {
        // only while the fragment is resumed
        if (!isResumed) return
        val view = viewBinding ?: return
        val variant: String
        // The controls container is the partial-access empty state that DirectoryObserver shows
        // when no folders load, and it takes priority over the strip.
        if (view.controls.container.isVisible) {
            variant = "empty_state"
        } else if (emptyView?.isVisible == true) {
            // The strip counts only if the last folder list from directoryDeleteStatus has
            // entries; a null or empty list returns without an event.
            val dirs = VideoFileRemover.directoryDeleteStatus.value as Collection<*>?
            if (dirs.isNullOrEmpty()) return
            variant = "strip"
        } else return
        // Reports either "empty_state" or "strip" for the "folders" screen.
        EventManager.trackStoragePromptShown(variant, "folders")
    }

    override fun onItemClicked(item: Any) {
        // The adapter hands over Any, and an item of another type throws ClassCastException here.
        item as FolderCacheEntry
        // In selection mode, a click toggles the item instead of opening it.
        if (!selectionMode) {
            val folderPath = item.folderPath
            // With the partial-access flag on Android 14 or above, the folder opens in a dialog;
            // otherwise it opens in VideosInsideFolderActivity with the selected_folder_path
            // extra.
            if (isPartialMediaAccessGranted()) {
                val fragmentManager = parentFragmentManager
                val createDialog: () -> DialogFragment = { FolderVideosDialogFragment.newInstance(folderPath) }
                // show the dialog only once and never after the state is saved
                if (!fragmentManager.isStateSaved) {
                    // Flushing pending transactions lets findFragmentByTag see a dialog added by a
                    // quick earlier tap, so a double tap shows one dialog.
                    fragmentManager.executePendingTransactions()
                    if (fragmentManager.findFragmentByTag("FolderVideosDialogFragment") == null) {
                        createDialog().show(fragmentManager, "FolderVideosDialogFragment")
                    }
                }
                return
            }
            val intent = Intent(mActivity, VideosInsideFolderActivity::class.java)
            intent.putExtra("selected_folder_path", folderPath)
            startActivity(intent)
            return
        }
        updateSelection(item)
    }

    override fun onItemLongClicked(item: Any) {
        item as FolderCacheEntry
        // Only the first long click starts the action mode; later ones only toggle their item.
        if (actionMode == null) {
            actionMode = mActivity.startSupportActionMode(actionModeCallback)
        }
        updateSelection(item)
    }

    override fun onMenuAction(action: Int, item: Any) {
        item as FolderCacheEntry
    }

    fun updateSelection(item: FolderCacheEntry) {
        adapter.selectionTracker.toggle(item)
        // refresh the toggled item
        val index = adapter.currentList.indexOfFirst { it.folderPath == item.folderPath }
        if (index >= 0) adapter.notifyItemChanged(index)
        // The title follows the tracker's selected count; for example, three keys give "3 "
        // followed by the selected string.
        updateActionModeTitle(adapter.selectionTracker.selectedKeys.size)
    }

    fun updateActionModeTitle(count: Int) {
        val action = actionMode ?: return
        // A count of 0 finishes the action mode instead of retitling it, which ends selection when
        // the last item is deselected.
        if (count == 0) return action.finish()
        action.title = "$count ${mActivity.getString(R.string.selected)}"
        // invalidate makes the action mode prepare its menu again for the new count.
        action.invalidate()
    }

    /**
     * DirectoryObserver and onItemClicked read these members without needing an instance.
     */
    companion object {

        val TAG: String = LogHelper.makeLogTag("DirectoryListFragment")

        /** Boolean variable for checking whether the activity is in selection mode or not */
        var selectionMode = false

        /** Whether the app may read the whole video library (not only the videos the user picked). */
        fun isPermissionGranted(): Boolean =
            StoragePermissionHelper.getPermissionType(AppExecutors.appContext) == MediaAccessType.FULL_ACCESS

        /** Whether partial media access is granted on Android 14 (Upside Down Cake) or above */
        fun isPartialMediaAccessGranted(): Boolean = FeatureFlagUtil.partialAccessFlag.value == true && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
    }
}
