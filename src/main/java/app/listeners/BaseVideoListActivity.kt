/*
 * Shared base screen for lists of local videos: it builds the toolbar, a RecyclerView with fast
 * scroll and Glide throttling, a view model whose LiveData feeds the adapter, and per-item play,
 * enqueue and delete actions. Subclasses supply listType, isSelectionEnabled, loadData and
 * refreshList. In onStart the activity registers with the library coordinator, asks it to load and
 * then calls loadData; onStop unregisters it, so library changes arrive only while the screen is
 * visible. A long click starts an action mode for multi-select, and ordinary clicks then refresh
 * items and the title until the selected count drops to zero.
 */
package app.listeners

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ActionMode
import androidx.recyclerview.widget.LinearLayoutManager
import app.actionmode.ErrorReporter2
import app.actions.ActionWrapper
import ads.AdsHelper
import ads.AdsSdkInitManager
import app.analytics.AnalyticsScreenEvent
import app.analytics.EventManager
import pi.logger.LogHelper
import app.databinding.ActivityBaseVideoListBinding
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.ViewModelProvider
import factories.RecordsViewModelFactory
import app.drag.DeleteListener
import scroll.HandleStateListener
import app.media2.ScrollFetcher as GlideScrollThrottler
import app.records.toVideoRecord
import app.media4.PlaybackLauncher
import app.media4.StoragePermissionHelper
import app.model.MediaItem as VideoItem
import app.queue.QueueHelper
import scroll.ThrottleScrollListener as GlideScrollListener
import app.library.ChangeCause
import app.library.LibraryRegistry
import app.ui.base.BaseDrawerActivity
import app.video.VideoListViewModel
import app.video.data.VideoFileRemover
import callbacks.ItemSelectionCallback
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.ads.BannerRectangularAdManager
import com.lantarix.pivideoplayer.glide.ScrollThrottleObserver
import com.lantarix.pivideoplayer.ui.adapters.VideoFilesAdapter

/**
 * Base activity for screens that display a list of local videos.
 *
 * Responsibilities handled here:
 *  - Toolbar setup
 *  - FastScroller + Glide throttling wiring
 *  - Shared ActionMode / multi-select logic
 *  - Play, enqueue and delete item actions
 *  - Banner ad cleanup when ads are turned off
 *  - Storage permission check on resume
 *
 * Subclasses must supply:
 *  - [listType]           — analytics label
 *  - [isSelectionEnabled] — flag passed to the play-video analytics event
 *  - [loadData]           — called from onStart
 *  - [refreshList]
 */
abstract class BaseVideoListActivity : BaseDrawerActivity(), ItemSelectionCallback, DeleteListener {

    // ── View binding ──────────────────────────────────────────────────────────
    lateinit var binding: ActivityBaseVideoListBinding

    // ── State ─────────────────────────────────────────────────────────────────
    lateinit var videoListViewModel: VideoListViewModel

    lateinit var adapter: VideoFilesAdapter
    /**
     * Non-null only while an action mode started by onItemLongClicked is running; it guards
     * against starting a second one.
     */
    var actionMode: ActionMode? = null
    /**
     * Created elsewhere; onResume tears it down and nulls it once ads are no longer allowed.
     */
    var bannerAdManager: BannerRectangularAdManager? = null
    /**
     * When true, clicks update the selection instead of playing, and overflow menu actions are
     * ignored.
     */
    var isSelectionMode: Boolean = false

    val logTag: String = LogHelper.makeTag("BaseVideoListActivity")
    @JvmField
    val screenName: String = "video_list"
    /**
     * Passed to startSupportActionMode on the first long click.
     */
    val actionModeCallback = ErrorReporter2(this)
    /**
     * Registered with AdsSdkInitManager in onCreate only when ads can be shown; onDestroy removes
     * it in every case.
     */
    val adsInitListener = LoadAdsRunnable(this, 0)

    // ── Abstract contract ─────────────────────────────────────────────────────

    /** Analytics label. */
    abstract val listType: String

    /** Passed to the play-video analytics event. */
    abstract val isSelectionEnabled: Boolean

    /** Called from onStart. */
    abstract fun loadData()

    abstract fun refreshList()

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewBinding()

        // Clearing the window background is done before any content is drawn.
        window.setBackgroundDrawable(null)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        // Edge-to-edge is turned on only on API 34 and above; finish() likewise applies its
        // closing slide only below API 34.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            enableEdgeToEdge()
        }

        setSupportActionBar(binding.toolbar)
        initViewModel()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The same RequestManager is given to the adapter and to the scroll throttler, so the
        // throttler acts on the Glide instance the adapter loads with.
        val requestManager = Glide.with(this)
        initAdapter(requestManager)
        initRecyclerView(requestManager)
        initObservers()

        LogHelper.debug(logTag, "loadAdsAction() :: isAllAdsSDKInitComplete = ${AdsSdkInitManager.sdkInitialized.get()}")
        // The ads-init listener is added only when ads are allowed at creation time.
        if (AdsHelper.canShowAds2()) {
            AdsSdkInitManager.addListener(adsInitListener)
        }
    }

    final override fun onStart() {
        super.onStart()
        val coordinator = LibraryRegistry.coordinator
        coordinator.listeners.add(this)
        // Loading is requested from the coordinator before the subclass's loadData runs.
        coordinator.ensureLoaded(ChangeCause.SCREEN_STARTED, false)
        loadData()
    }

    final override fun onStop() {
        LibraryRegistry.coordinator.listeners.remove(this)
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // Losing all video access while away closes the screen on return.
        if (!StoragePermissionHelper.hasAnyVideoAccess(this)) {
            finish()
        }
        // Ads can be switched off after creation; the banner is cleaned up, destroyed and nulled,
        // so later resumes skip this, and its container is hidden.
        if (!AdsHelper.canShowAds2()) {
            bannerAdManager?.cleanup()
            bannerAdManager?.destroy()
            bannerAdManager = null
            binding.bannerAdContainer.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AdsSdkInitManager.listeners.remove(adsInitListener)
        EventManager.sendEvent(AnalyticsScreenEvent.homeViewed)
        // On a configuration change any open action mode is ended along with the old instance.
        if (isChangingConfigurations) {
            actionMode?.finish()
        }
    }

    final override fun finish() {
        super.finish()
        //custom transition animation when this closed
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // The closing slide runs in the opposite direction to the one set in onCreate.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar up arrow goes through the back dispatcher, so it behaves exactly like a
            // back press, registered callbacks included.
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    final override fun currentScreenName(): String {
        return screenName
    }

    // ── Adapter callbacks ─────────────────────────────────────────────────────

    final override fun onItemClicked(item: Any) {
        val video = item as VideoItem

        // Outside selection mode a click plays the video; inside it, the item is redrawn and the
        // title reflects the adapter's new selected count.
        if (!isSelectionMode) {
            playVideo(video)
            return
        }
        adapter.refreshItem(video)
        updateSelectionTitle(adapter.selectedCount)
    }

    final override fun onItemLongClicked(item: Any) {
        val video = item as VideoItem
        // Only the first long click starts an action mode; later ones just refresh the item and
        // the count.
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback)
        }
        adapter.refreshItem(video)
        updateSelectionTitle(adapter.selectedCount)
    }

    final override fun onMenuAction(menuResId: Int, item: Any) {
        val video = item as VideoItem
        // Overflow menu actions on a row do nothing while multi-select is active.
        if (isSelectionMode) return

        when (menuResId) {
            R.id.action_play -> playVideo(video)
            R.id.action_enqueue -> videoListViewModel.enqueue(QueueHelper.toQueueItems(video))
            R.id.action_delete -> {
                // The single video is wrapped in a list and handed with the dialog's
                // positive-button listener.
                val list = arrayListOf(video)
                AlertDialog.Builder(this).apply {
                    setTitle(R.string.action_delete_title)
                    setMessage(R.string.delete_prompt)
                    setPositiveButton(
                        android.R.string.yes,
                        ProgressDialogClickListener(this@BaseVideoListActivity, list, 1)
                    )
                    setNegativeButton(android.R.string.no, null)
                    setCancelable(false)
                }.create().also { dialog ->
                    dialog.show()
                    // The message view can be looked up only after show(); its text direction then
                    // follows the locale.
                    dialog.findViewById<TextView>(android.R.id.message)?.textDirection = View.TEXT_DIRECTION_LOCALE
                }
            }
        }
    }

    fun playVideo(item: VideoItem) {
        val list = adapter.currentList
        // The match is by id, so it still works when the list holds fresh objects for the same
        // video; -1 means it has been removed.
        val position = list.indexOfFirst { it.id == item.id }
        if (position < 0) {
            LogHelper.warn(logTag, "playVideo() :: video ${item.id} is no longer listed. Not going to do anything")
            return
        }

        // The whole visible list is converted to records and playback starts at the clicked index:
        // e.g. tapping the third of five videos passes five records and position 2, and the
        // analytics event then gets position 2 and size 5.
        PlaybackLauncher.startPlayback(this, ArrayList(list.map { it.toVideoRecord() }), position)

        EventManager.logVideoPlayed(listType, position, list.size, isSelectionEnabled)
    }

    // Delete callbacks

    final override fun onDeleteSuccess(videos: List<VideoItem>) {
        // Success and partial success both hide the progress bar and pass the deleted videos to
        // VideoFileRemover; the partial toast also shows how many were deleted.
        hideProgress()
        VideoFileRemover.deleteVideos(videos)
        Toast.makeText(this, R.string.deleted_successfully, Toast.LENGTH_SHORT).show()
    }

    final override fun onDeletePartial(videos: List<VideoItem>) {
        hideProgress()
        VideoFileRemover.deleteVideos(videos)
        Toast.makeText(this, "${videos.size} ${getString(R.string.videos_deleted_successfully)}", Toast.LENGTH_SHORT).show()
    }

    final override fun onDeleteFailure(videos: List<VideoItem>) {
        // On failure the given videos still go to VideoFileRemover and the media library is
        // refreshed.
        VideoFileRemover.deleteVideos(videos)
        refreshMediaLibrary()
    }

    // ── Action mode ───────────────────────────────────────────────────────────

    fun updateSelectionTitle(count: Int) {
        actionMode?.let {
            // A count of zero ends the action mode rather than showing an empty selection; e.g. 3
            // gives the count followed by the selected string, and invalidate() redraws the menu.
            if (count == 0) {
                it.finish()
            } else {
                it.setTitle("${count} ${getString(R.string.selected)}")
                it.invalidate()
            }
        }
    }

    // ── Result / scope ────────────────────────────────────────────────────────

    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any activity result hides the progress bar before the base class handles it.
        hideProgress()
        super.onActivityResult(requestCode, resultCode, data)
    }

    // ── Public helpers ────────────────────────────────────────────────────────

    fun hideProgress() {
        binding.progressBar.visibility = View.GONE
    }

    // ── Private view setup ────────────────────────────────────────────────────

    private fun initViewBinding() {
        // The layout is inflated with no parent and then set as the content view.
        binding = ActivityBaseVideoListBinding.inflate(layoutInflater, null)
        setContentView(binding.root)
    }

    private fun initViewModel() {
        videoListViewModel = ViewModelProvider(this, RecordsViewModelFactory(application, 3)).get(VideoListViewModel::class.java)
    }

    private fun initAdapter(requestManager: RequestManager) {
        adapter = VideoFilesAdapter(this, this, requestManager).apply {
            // The adapter gets this activity both as its item callback and, wrapped, as its
            // selection listener.
            selectionListener = ActionWrapper(this@BaseVideoListActivity, 19)
        }
    }

    private fun initRecyclerView(requestManager: RequestManager) {
        binding.recycler.layoutManager = LinearLayoutManager(this)
        binding.recycler.adapter = adapter

        // FastScroller
        binding.fastscroll.setRecyclerView(binding.recycler)

        // Glide scroll throttling, bound to the activity lifecycle
        val recyclerView = binding.recycler
        // One throttler is shared by the scroll listener, the fast-scroll handle listener and the
        // lifecycle observer, so dragging the handle and flinging the list throttle the same
        // loader.
        val scrollThrottler = GlideScrollThrottler(this, requestManager)
        val scrollListener = GlideScrollListener(scrollThrottler, 0)
        recyclerView.addOnScrollListener(scrollListener)
        val fastScroller = binding.fastscroll
        fastScroller.setOnHandleStateChangeListener(HandleStateListener(scrollThrottler, 15))
        lifecycle.addObserver(
            ScrollThrottleObserver(scrollThrottler, recyclerView, scrollListener, fastScroller)
        )
    }

    private fun initObservers() {
        // The video list and the one-off events are both observed through ShareVideosObserver,
        // told apart by its second argument.
        videoListViewModel.videos.observe(this, ShareVideosObserver(this, 1))
        videoListViewModel.events.observe(this, ShareVideosObserver(this, 0))
    }
}
