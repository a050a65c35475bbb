/*
 * Shows the video library as a fast-scrolling list and handles taps, long-press selection in an
 * action mode, and per-item play, enqueue, share and delete actions. onCreateView looks up the
 * child views by ID, builds the binding, view model and adapter, and subscribes to LiveData and
 * preference changes. onViewCreated then attaches scroll listeners that are removed when the view
 * lifecycle ends. The binding and the inflated partial-access view exist only between onCreateView
 * and onDestroyView, so code that reads them must handle null. Preference changes re-sort the list
 * through the view model, and trackScreen reports which storage prompt is on screen.
 */
package app.videolist

import android.app.Application
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.media.session.PrefsHolder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ActionMode
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.analytics.EventManager
import app.binding.ControlsBinding
import app.callbacks.NavigationCallback
import app.crash.SplashCallbacks
import scroll.HandleStateListener
import app.drag.DeleteListener
import app.media2.ScrollFetcher
import app.media4.PlaybackLauncher
import app.media4.StoragePermissionHelper
import app.media4.VideoUtils
import app.model.MediaItem
import app.player.gesture.PlayerClickHandler
import app.prefs.PreferenceNotifier
import app.queue.QueueHelper
import callbacks.ItemSelectionCallback
import androidx.lifecycle.ViewModelProvider
import app.video.VideoListViewModel
import app.video.data.VideoFileRemover
import app.records.toVideoRecord
import flags.FeatureFlagUtil
import factories.RecordsViewModelFactory
import androidx.viewbinding.ViewBindings
import app.databinding.FragmentVideoListBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.futuremind.recyclerviewfastscroll.FastScroller
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.ui.activity.HomeActivity
import com.lantarix.pivideoplayer.ui.adapters.VideoFilesAdapter
import scroll.ThrottleScrollListener as VideoScrollListener
import pi.logger.LogHelper
import com.lantarix.pivideoplayer.helpers.AppExecutors
import media.MediaAccessType

import java.io.File
import java.util.Observable
import java.util.Observer

class VideoListFragment : Fragment(), ItemSelectionCallback, DeleteListener, Observer {

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    var binding: FragmentVideoListBinding? = null
    lateinit var adapter: VideoFilesAdapter
    lateinit var viewModel: VideoListViewModel
    /**
     * Set by the first long click. updateActionModeTitle finishes it when the selection count
     * reaches zero, and onPause finishes it as well.
     */
    var actionMode: ActionMode? = null
    /**
     * update checks isInitialized before sorting, because reading this lateinit before it is
     * assigned throws.
     */
    lateinit var videoList: List<MediaItem>
    var hasPendingUpdate = false
    var selectionMode = false
    /** The selection as CompositeCallback.selectedVideoIds reads it: active while selecting, the selected keys. */
    val selectionState: VideoListFragment? get() = this
    val isActive: Boolean get() = selectionMode
    /**
     * Reads the adapter's tracker on each access, so it throws if called before onCreateView has
     * created the adapter.
     */
    val items: Set<Any?> get() = adapter.selectionTracker.selectedKeys
    lateinit var mActivity: HomeActivity
    private lateinit var requestManager: RequestManager
    private val TAG = LogHelper.toLogTag("VideoListFragment")
    /**
     * Exposes the private TAG to code outside the class.
     */
    val logTag get() = TAG

    /** Partial-access view, inflated from the stub on first use. */
    var emptyStateView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_video_list, container, false)
        // Holds the ID of the lookup in progress, so if any lookup returns null the exception at
        // the end names that ID.
        var i = R.id.backHeaderDivider
        val controlsView = ViewBindings.findChildViewById<View>(view, R.id.backHeaderDivider)
        if (controlsView != null) {
            val controls = ControlsBinding.bind(controlsView)
            i = R.id.emptyViewStateContainer
            val progressBar = ViewBindings.findChildViewById<View>(view, R.id.emptyViewStateContainer) as ProgressBar?
            if (progressBar != null) {
                i = R.id.emptyTextView
                val recyclerView = ViewBindings.findChildViewById<View>(view, R.id.emptyTextView) as RecyclerView?
                if (recyclerView != null) {
                    i = R.id.instructions_stub
                    val viewStub = ViewBindings.findChildViewById<View>(view, R.id.instructions_stub) as ViewStub?
                    if (viewStub != null) {
                        i = R.id.listOptions
                        val emptyTextView = ViewBindings.findChildViewById<View>(view, R.id.listOptions) as TextView?
                        if (emptyTextView != null) {
                            i = R.id.menuButton
                            val fastScroller = ViewBindings.findChildViewById<View>(view, R.id.menuButton) as FastScroller?
                            if (fastScroller != null) {
                                i = R.id.rootLayout
                                val titleText = ViewBindings.findChildViewById<View>(view, R.id.rootLayout) as TextView?
                                if (titleText != null) {
                                    i = R.id.sortByButton
                                    val imageView = ViewBindings.findChildViewById<View>(view, R.id.sortByButton) as ImageView?
                                    if (imageView != null) {
                                        // Reached only when all eight lookups succeeded. The
                                        // binding is built from those views in the order the
                                        // constructor expects.
                                        binding = FragmentVideoListBinding(
                                            view as ConstraintLayout, controls, progressBar, recyclerView, viewStub,
                                            emptyTextView, fastScroller, titleText, imageView
                                        )
                                        // This throws if the fragment is not attached to a
                                        // HomeActivity, because the cast is not a safe cast.
                                        mActivity = activity as HomeActivity
                                        val app: Application = mActivity.application
                                        // The provider is scoped to this fragment, so the same
                                        // view model instance is returned again when the view is
                                        // recreated.
                                        viewModel = ViewModelProvider(this, RecordsViewModelFactory(app, 3)).get(VideoListViewModel::class.java)
                                        requestManager = Glide.with(this)
                                        adapter = VideoFilesAdapter(mActivity, this, requestManager)
                                        adapter.selectionListener = NavigationCallback(this, 7)
                                        // The fast scroller is wired to the same RecyclerView that
                                        // received the layout manager and adapter.
                                        binding?.let { viewBinding ->
                                            val layoutManager = LinearLayoutManager(mActivity)
                                            val vRV = viewBinding.recyclerView as RecyclerView
                                            vRV.setLayoutManager(layoutManager)
                                            vRV.setAdapter(adapter)
                                            (viewBinding.fastScroller as FastScroller).setRecyclerView(vRV)
                                        }
                                        // Registered here and removed in onDestroyView, so
                                        // update() can fire only while a view exists.
                                        PreferenceNotifier.addObserver(this)
                                        // All four LiveData subscriptions use viewLifecycleOwner,
                                        // so they stop when the view is destroyed and are
                                        // registered again with each new view.
                                        VideoFileRemover.videoDeleteStatus.observe(viewLifecycleOwner, VideoListObserver(this, 0))
                                        VideoFileRemover.fileDeleteStatus.observe(viewLifecycleOwner, VideoListObserver(this, 1))
                                        viewModel.videos.observe(viewLifecycleOwner, VideoListObserver(this, 2))
                                        viewModel.events.observe(viewLifecycleOwner, VideoListObserver(this, 3))
                                        binding?.let { viewBinding2 ->
                                            ((viewBinding2.emptyState as ControlsBinding).button as Button).setOnClickListener(PlayerClickHandler(this, 4, viewBinding2))
                                        }
                                        // The binding is already set here, so the stub can be
                                        // inflated. trackScreen returns early because the fragment
                                        // is not resumed yet.
                                        updateEmptyState()
                                        return binding?.root as ConstraintLayout?
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one lookup came back null. getResourceName turns the recorded ID into
        // its resource name for the message.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(i))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding and the inflated view releases the old hierarchy. The next
        // updateEmptyState then inflates again from the new stub.
        binding = null
        emptyStateView = null
        PreferenceNotifier.deleteObserver(this)
    }

    override fun onPause() {
        super.onPause()
        // Finishing here ends selection whenever the fragment leaves the foreground.
        actionMode?.finish()
    }

    override fun onResume() {
        super.onResume()
        // trackScreen reports only while resumed, so this is the point at which an already visible
        // prompt gets reported.
        trackScreen()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (binding?.sortButton as ImageView?)?.setOnClickListener(VideoListClickListener(this, 1))
        val currentBinding = binding
        if (currentBinding != null) {
            val lifecycleOwner = viewLifecycleOwner
            val glide = requestManager
            val rView = currentBinding.recyclerView as RecyclerView
            // One fetcher is shared by the list scroll listener and the fast-scroll handle
            // listener.
            val scrollFetcher = ScrollFetcher(lifecycleOwner, glide)
            val videoScrollListener = VideoScrollListener(scrollFetcher, 0)
            rView.addOnScrollListener(videoScrollListener)
            val recyclerFastScroller = currentBinding.fastScroller as FastScroller
            recyclerFastScroller.setOnHandleStateChangeListener(HandleStateListener(scrollFetcher, 15))
            // Detaches the scroll listeners once the view lifecycle ends.
            lifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    rView.removeOnScrollListener(videoScrollListener)
                    recyclerFastScroller.setOnHandleStateChangeListener(null)
                }
            })
        }
    }

    override fun onDeletePartial(list: List<MediaItem>) {
        // Unlike the failure and success callbacks, this one leaves the progress bar as it is and
        // asks the activity to refresh the library.
        VideoFileRemover.deleteVideos(list)
        mActivity.refreshMediaLibrary()
    }

    override fun onDeleteFailure(list: List<MediaItem>) {
        hideProgress()
        VideoFileRemover.deleteVideos(list)
        Toast.makeText(mActivity, R.string.file_restored, Toast.LENGTH_SHORT).show()
    }

    override fun onDeleteSuccess(list: List<MediaItem>) {
        hideProgress()
        VideoFileRemover.deleteVideos(list)
        // The count comes first. For example, a list of 3 items gives "3 " followed by the
        // video_deleted_message string.
        val amount: CharSequence = "${list.size} ${mActivity.getString(R.string.video_deleted_message)}"
        Toast.makeText(mActivity, amount, Toast.LENGTH_SHORT).show()
    }

    override fun onItemClicked(`object`: Any) {
        val media = `object` as MediaItem
        // Outside selection mode a tap plays the video. Inside it, the tap changes the item's
        // selection and refreshes the title.
        if (!selectionMode) {
            playVideo3(media)
        } else {
            adapter.refreshItem(media)
            updateActionModeTitle(adapter.selectedCount)
        }
    }

    override fun onItemLongClicked(`object`: Any) {
        val media = `object` as MediaItem
        // Only the first long click starts an action mode. Later ones just change the item's
        // selection, like a tap in selection mode.
        if (actionMode == null) {
            actionMode = mActivity.startSupportActionMode(actionModeCallback)
        }
        adapter.refreshItem(media)
        updateActionModeTitle(adapter.selectedCount)
    }

    override fun onMenuAction(actionId: Int, `object`: Any) {
        val media = `object` as MediaItem
        // Menu actions are ignored entirely while selection mode is on.
        if (!selectionMode) {
            if (actionId == R.id.action_play) {
                playVideo3(media)
            } else if (actionId == R.id.action_enqueue) {
                viewModel.enqueue(QueueHelper.toQueueItems(media))
            } else if (actionId == R.id.action_share) {
                // When sharing is restricted, a toast is shown and no share intent is built.
                if (isShareRestricted()) {
                    showShareError()
                    return
                }
                // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URI.
                val intent = Intent().setAction("android.intent.action.SEND").setType("video/*").setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).putExtra("android.intent.extra.STREAM", VideoUtils.getMediaUri(mActivity, File(media.path)))
                startActivity(Intent.createChooser(intent, mActivity.getString(R.string.share_video_page_title)))
            } else if (actionId == R.id.action_delete) {
                // The delete dialog works on a one-item list, so its listener handles single and
                // multiple deletions alike.
                val arrayList = arrayListOf(media)
                val dialogBuilder = AlertDialog.Builder(mActivity)
                dialogBuilder.setTitle(R.string.warning)
                dialogBuilder.setMessage(R.string.warning_message)
                val vLDL = VideoListDialogListener(this, arrayList, 0)
                // Because the dialog cannot be cancelled, the user must press yes or no. Only yes
                // passes the list on to the listener.
                dialogBuilder.setPositiveButton(android.R.string.yes, vLDL).setNegativeButton(android.R.string.no, null).setCancelable(false)
                val dialog = dialogBuilder.create()
                dialog.show()
                // The text direction is set after show() because the message view exists only then.
                dialog.findViewById<TextView>(android.R.id.message)?.textDirection = View.TEXT_DIRECTION_LOCALE
            }
        }
    }

    private fun playVideo3(media: MediaItem) {
        // Does a linear search by id over the adapter's current list. For example, with ids [a, b,
        // c] and media id c, the loop breaks with position 2. If no id matches, position becomes
        // -1.
        val currentList = adapter.currentList
        val iterator = currentList.iterator()
        var position = 0
        while (true) {
            if (!iterator.hasNext()) {
                position = -1
                break
            }
            if (iterator.next().id == media.id) {
                break
            }
            position++
        }
        if (position >= 0) {
            LogHelper.logInfo(TAG, "playVideo() :: position = $position of ${currentList.size}")
            // The whole current list is converted, so playback starts at the found position within
            // the same order the user sees.
            val videos = currentList.map { it.toVideoRecord() }
            PlaybackLauncher.startPlayback(mActivity, ArrayList(videos), position)
            EventManager.trackVideoClick("all_videos_page", position, currentList.size, true)
            return
        }
        // Reached when the item was removed from the list after it was tapped. Nothing is played
        // in that case.
        LogHelper.logWarning(TAG, "playVideo() :: video ${media.id} is no longer listed. Not going to do anything")
    }

    fun trackScreen() {
        // Reports only while resumed and while a binding exists, so calls from onCreateView or
        // after onDestroyView do nothing.
        if (!isResumed) return
        val currentBinding = binding ?: return
        // The empty-state controls take precedence over the partial-access view.
        val bVisible = ((currentBinding.emptyState as ControlsBinding).root as LinearLayout).visibility == View.VISIBLE
        // The prompt context is "empty_state" when the empty-state controls are visible. It is
        // "strip" when the partial-access view is visible and fileDeleteStatus holds a non-empty
        // collection. In every other case nothing is reported.
        val context = if (bVisible) "empty_state" else if (emptyStateView?.visibility == View.VISIBLE) {
            val pendingDeleteList = VideoFileRemover.fileDeleteStatus.value as Collection<*>?
            if (pendingDeleteList.isNullOrEmpty()) return
            "strip"
        } else return
        EventManager.trackStoragePromptShown(context, "videos")
    }

    fun updateEmptyState() {
        // With no context yet, permission is not checked, but trackScreen still runs.
        val currentContext = context
        if (currentContext != null) {
            val partial = StoragePermissionHelper.hasPartialAccess(currentContext)
            if (partial) {
                binding?.let { b ->
                    val viewStub = b.instructionsStub as ViewStub
                    // A ViewStub leaves its parent when inflated, so a non-null parent means this
                    // view hierarchy has not inflated it yet. Inflation therefore happens at most
                    // once per view.
                    if (viewStub.parent != null) {
                        emptyStateView = viewStub.inflate()?.also {
                            it.findViewById<TextView>(R.id.empty_text)?.text = VideoUtils.buildHighlightedText(requireContext())
                            it.findViewById<TextView>(R.id.empty_action)?.setOnClickListener(VideoListClickListener(this, 0))
                        }
                    }
                }
                // With no context yet, visibility is left as it was.
                emptyStateView?.visibility = View.VISIBLE
            } else {
                // Without partial access, the inflated view is hidden and not removed, so it can
                // be shown again later without inflating again.
                emptyStateView?.visibility = View.GONE
            }
        }
        trackScreen()
    }

    fun showShareError() {
        Toast.makeText(mActivity, R.string.file_sharing_unsupported, Toast.LENGTH_SHORT).show()
    }

    fun hideProgress() {
        (binding?.progressBar as ProgressBar?)?.visibility = View.GONE
    }

    fun updateActionModeTitle(count: Int) {
        // Does nothing when no action mode is running.
        val actionMode = actionMode ?: return
        if (count == 0) {
            actionMode.finish()
            return
        }
        // For a count of 2, the title becomes "2 " followed by the header_selected string.
        // invalidate then asks the action mode to refresh its menu.
        val title: CharSequence = "$count ${mActivity.getString(R.string.header_selected)}"
        actionMode.setTitle(title)
        actionMode.invalidate()
    }

    override fun update(observable: Observable?, arg: Any?) {
        // Ignores notifications from any other Observable, and any that arrive before the list has
        // been assigned.
        if (observable is PreferenceNotifier && this::videoList.isInitialized) {
            hasPendingUpdate = true
            sortVideos()
        }
    }

    fun sortVideos() {
        // Reads both values on each call. Neither is stored by default, so both default to 1. The
        // last argument is true only when sortOrder is 0.
        viewModel.sortVideos(
            PrefsHolder.store.preferences.getInt("sortParameter", 1),
            videoList,
            PrefsHolder.store.preferences.getInt("sortOrder", 1) == 0
        )
    }

    /** Reads the library again; the videos arrive through the hub's video list. */
    fun loadVideos() {
        // The result is not returned here. It arrives later through the view model's LiveData
        // observed in onCreateView.
        mActivity.refreshMediaLibrary()
    }

    companion object {
        /** Whether the app may read the whole video library (not only the videos the user picked). */
        fun isPermissionGranted(): Boolean =
            StoragePermissionHelper.getPermissionType(AppExecutors.appContext) == MediaAccessType.FULL_ACCESS

        fun isShareRestricted(): Boolean {
            // A null flag value counts as false. The restriction applies only on SDK 34 and above
            // with the flag on.
            return FeatureFlagUtil.partialAccessFlag.value == true && Build.VERSION.SDK_INT >= 34
        }
    }

    /**
     * Created together with the fragment and passed to startSupportActionMode on the first long
     * click.
     */
    private val actionModeCallback = SplashCallbacks(this)
}
