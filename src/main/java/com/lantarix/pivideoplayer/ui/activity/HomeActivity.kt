/*
 * The home screen: a two-tab pager whose tab order comes from a stored preference, a horizontal
 * watch-history strip, and toolbar actions for search and the store. It also ties library loading,
 * storage permissions, ads and update nudges to the activity lifecycle. onCreate binds the views,
 * builds the view model and tabs, and resets the global UpdateInstallFlags only on a fresh launch.
 * onStart and onStop add and remove this activity as a LibraryRegistry.coordinator listener.
 * onResume rechecks media access, releases ads when they may no longer be shown, and runs the
 * update-nudge check, whose early returns fall through to the rate-us dialog unless a continuation
 * is pending. onDestroy clears the handler, saves the playback totals and flushes the logs.
 */
package com.lantarix.pivideoplayer.ui.activity

import app.ui.home.HomePagerAdapter
import app.ui.home.HomePreviewAdapter

import ads.AdsHelper
import ads.AdsSdkInitManager as AdsSDKInitManager


import app.analytics.EventManager

import app.media4.PermissionsHelper

import app.ui.base.BaseDrawerActivity

import app.billing2.BillingManagerImpl

import androidx.appcompat.app.AlertDialog
import app.listeners.DialogClickListener
import app.listeners.DoubleBackExitCallback
import app.listeners.HomeActivityActionWithArgs
import app.listeners.HomeObserver
import app.listeners.HomeResultListener

import databinding.ResultHolder

import factories.RecordsViewModelFactory

import flags.FeatureFlagUtil

import app.videolist.DirectoryListFragment
import app.videolist.SearchDialogFragment
import fragments.StoreDialogFragment
import app.videolist.VideoListFragment
import app.videolist.ExitBottomSheetFragment

import app.library.ChangeCause
import app.library.LibraryRegistry

import pi.logger.LogFileManager
import pi.logger.LogHelper

import media.MediaAccessType
import app.media4.PermissionSource as PermissionState
import app.media4.StoragePermissionHelper
import app.media4.ToastUtils
import app.media4.VideoRecordsUtil
import app.media4.VideoUtils

import permissions.PermissionResultCallbacks

import app.playback.util.MediaHelper

import app.wrapper.RateUsConfig


import app.video.data.VideoFileRemover

import updates.UpdateInstallFlags
import util.PlaybackStats

import app.video.RecordsViewModel

import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.helpers.AppExecutors
import com.lantarix.pivideoplayer.helpers.ExceptionLogger
import com.lantarix.pivideoplayer.helpers.RateUsSchedule
import com.lantarix.pivideoplayer.helpers.SortHelper
import com.lantarix.pivideoplayer.ads.HomeActivityAdsHelper
import com.lantarix.pivideoplayer.update.UpdateNudgeManager

import android.app.Application
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.PrefsHolder
import app.callbacks.TaskRunner
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBindings
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * Implements PermissionResultCallbacks so it can pass itself to
 * PrefsHolder.dispatchPermissionResult; only request code 100 is acted on.
 */
class HomeActivity : BaseDrawerActivity(), PermissionResultCallbacks {

    /**
     * Assigned once in onCreate from the checked view lookups; onActivityResult, setupTabLayout
     * and onDestroy all read it, so none of them may run before onCreate.
     */
    lateinit var binding: ResultHolder
    private lateinit var viewModel: RecordsViewModel
    /**
     * Read-only access to the view model for code outside the class; reading it before onCreate
     * throws because the lateinit is unset.
     */
    internal val homeViewModel: RecordsViewModel get() = viewModel
    /**
     * Built in onCreate and added as a lifecycle observer there; onResume reads its generation
     * counter, cooldown and update manager.
     */
    private lateinit var updateNudgeManager: UpdateNudgeManager

    /**
     * Passed as the "via" value when the rate-us dialog is opened, and returned from
     * getScreenName.
     */
    private val screenName = "home"

    // Views inside the Recent Videos tab custom layout (set in setupTabLayout)
    private var recentVideosLabel: TextView? = null // Label view inside the Recent Videos tab custom layout
    /**
     * Assigned only when setupTabLayout finds the Recent Videos tab, so it stays null if that
     * title is not in tabTitles.
     */
    var recentVideosCountView: TextView? = null // Count view for the Recent Videos tab; hidden initially

    // Adapters
    lateinit var mWatchHistoryThumbnailAdapter: HomePreviewAdapter

    // Ads helper
    val adsHelper = HomeActivityAdsHelper(this)
    /** The exit sheet with the exit ad, built the first time back is pressed with the ad ready. */
    var exitBottomSheet: ExitBottomSheetFragment? = null
    // All handler use removed shall be done on ondestroy
    val handler = Handler(Looper.getMainLooper())

    /**
     * Back is skipped once isExiting reports the exit ad done; the first back opens the rate-us
     * dialog. Delayed work goes through the shared main-thread handler, so onDestroy's
     * removeCallbacksAndMessages also cancels any runnable still pending.
     */
    private val backPressedCallback = DoubleBackExitCallback(
        shouldSkipBack = this::isExiting,
        onFirstBack = this::loadRateUsCustomDialog,
        postDelayed = { delay, runnable -> handler.postDelayed(runnable, delay) }
    )

    // Tab titles in display order; used for the pager adapter and to find the Recent Videos tab.
    private var tabTitles: List<String> = emptyList()

    /**
     * Taken when the activity is constructed; the history strip observes it, and onActivityResult
     * re-observes or detaches it when the history setting changes.
     */
    val stateLiveData = MediaHelper.getRecentVideos()

    /**
     * Only logs the selected page; registered in setupTabLayout and unregistered in onDestroy.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            LogHelper.logInfo(TAG, "onPageSelected() :: position = $position")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered with this activity as lifecycle owner, so the dispatcher drops the callback
        // when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        // Inflate the layout and look up every required view
        val view = layoutInflater.inflate(2131558430, null, false)
        // Each check updates this before its lookup, so after the first failed lookup it still
        // holds that view's id and the thrown message names it.
        var missingId = 2131361885
        // The block returns null at the first missing view, which turns into a
        // NullPointerException carrying that view's resource name. Some views are only checked for
        // presence and are not stored in ResultHolder.
        binding = run bind@{
            if (ViewBindings.findChildViewById<AppBarLayout>(view, 2131361885) == null) return@bind null
            missingId = 2131361929
            val adContainer = ViewBindings.findChildViewById<FrameLayout>(view, 2131361929) ?: return@bind null
            missingId = 2131362172
            val bannerAdContainer = ViewBindings.findChildViewById<FrameLayout>(view, 2131362172) ?: return@bind null
            missingId = 2131362173
            val secondaryAdContainer = ViewBindings.findChildViewById<FrameLayout>(view, 2131362173) ?: return@bind null
            missingId = 2131362418
            val historyRecycler = ViewBindings.findChildViewById<RecyclerView>(view, 2131362418) ?: return@bind null
            missingId = 2131362538
            val tabLayout = ViewBindings.findChildViewById<TabLayout>(view, 2131362538) ?: return@bind null
            missingId = 2131362579
            val toolbar = ViewBindings.findChildViewById<Toolbar>(view, 2131362579) ?: return@bind null
            missingId = 2131362580
            if (ViewBindings.findChildViewById<ImageView>(view, 2131362580) == null) return@bind null
            missingId = 2131362582
            if (ViewBindings.findChildViewById<TextView>(view, 2131362582) == null) return@bind null
            missingId = 2131362645
            val viewPager = ViewBindings.findChildViewById<ViewPager2>(view, 2131362645) ?: return@bind null
            missingId = 2131362657
            val historyContainer = ViewBindings.findChildViewById<ConstraintLayout>(view, 2131362657) ?: return@bind null
            missingId = 2131362658
            if (ViewBindings.findChildViewById<TextView>(view, 2131362658) == null) return@bind null
            ResultHolder(
                view as ConstraintLayout, adContainer, bannerAdContainer, secondaryAdContainer,
                historyRecycler, tabLayout, toolbar, viewPager, historyContainer
            )
        } ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
        // Runs only after every lookup succeeded, because the binding must exist first.
        setContentView(binding.root)
        AdsSDKInitManager.checkConsentAndInitAdsSDKs(this, true)

        val application: Application = getApplication()
        // The factory takes the Application; ViewModelProvider returns the same RecordsViewModel
        // instance across configuration changes of this activity.
        val factory = RecordsViewModelFactory(application, 1)
        viewModel =
            ViewModelProvider(this, factory).get(RecordsViewModel::class.java)

        // With the toolbar as the action bar, onCreateOptionsMenu inflates its items there; the
        // empty title leaves the toolbar free for those items.
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle("")

        // Needs binding, because it attaches the pager, the tabs and the history strip to the
        // bound views.
        setupTabLayout()

        // HomeResultListener receives results posted under "settings_dialog_result"; the listener
        // is tied to this activity's lifecycle.
        supportFragmentManager
            .setFragmentResultListener("settings_dialog_result", this, HomeResultListener(this))

        // Record user properties
        EventManager.setUserProperty(
            "app_open_count",
            PrefsHolder.store.preferences.getInt("app_open_count", 0).toString()
        )
        // A fixed value reported as the current version code.
        EventManager.setUserProperty("current_version_code", "24100")
        EventManager.setUserProperty("list_sort", SortHelper.currentSortKey())
        // Before API 33 there is no runtime notification permission, so the property is reported
        // as "true".
        EventManager.setUserProperty(
            "notification_permission",
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                PrefsHolder.hasPermission(this, "android.permission.POST_NOTIFICATIONS") else true).toString()
        )
        // Reports whether "remove_ads_forever" is supported by the billing manager;
        // onCreateOptionsMenu uses the same check to hide the store item.
        EventManager.setUserProperty(
            "is_ad_free_user",
            (VideoUtils.getBillingManager(this) as BillingManagerImpl)
                .isProductSupported("remove_ads_forever").toString()
        )
        // Initialize UpdateNudgeManager for Play Core in-app update nudges
        updateNudgeManager = UpdateNudgeManager(
            activity = this,
            // UpdateNudgeManager never calls this one; nothing of Home waits on the ad gate.
            onAdGateOpen = { },
            onLibraryContinuation = { permissionsHelper -> requestPlayerCSEMetadataAfterUpdateAccept(permissionsHelper) },
            onWelcomeContinuation = { welcomeNudgeCallback() },
        )
        // Lets the nudge manager follow this activity's lifecycle events.
        lifecycle.addObserver(updateNudgeManager)
        // A null savedInstanceState means a fresh launch rather than a recreation, so the global
        // update flags and pending actions are cleared only then. A rotation keeps an update flow
        // already in progress.
        if (savedInstanceState == null) {
            UpdateInstallFlags.initiateUpdateWithFlexible = false
            UpdateInstallFlags.initiateUpdateWithImmediate = false
            UpdateInstallFlags.playerCSEPermissionsHelperPendingAfterUpdateAccept = false
            UpdateInstallFlags.libraryPermissionsHelperPendingAfterUpdateAccept = false
            UpdateInstallFlags.welcomeNudgePendingAfterUpdateAccept = false
            UpdateInstallFlags.pendingActions.clear()

            // putInt takes the value first and the key second; for example, a stored count of 3
            // becomes 4 on each fresh launch.
            PrefsHolder.store.putInt(
                PrefsHolder.store.preferences.getInt("update_nudge_eligible_return_count", 0) + 1,
                "update_nudge_eligible_return_count"
            )
            // Markers are reset when a flow version was stored and is not above 24100. For
            // example, 24000 resets them, 0 (never stored) does not, and 24200 keeps them.
            val runtimeVersionCode = PrefsHolder.store.preferences.getInt("update_nudge_flow_version_code", 0)
            if (runtimeVersionCode > 0 && 24100 >= runtimeVersionCode) {
                UpdateNudgeManager.resetMarkers()
            }
        }

        // adsHelper was built with this activity, so this registers it on this activity's own
        // lifecycle.
        adsHelper.activity.lifecycle.addObserver(adsHelper)
        LogHelper.logDebug(
            adsHelper.logTag,
            "loadAds() :: isAllAdsSDKInitComplete = " + AdsSDKInitManager.sdkInitialized.get()
        )
        // loadAdsAction runs when the ads SDK reports it is ready; onResume removes it again once
        // ads may no longer be shown.
        if (AdsHelper.canShowAds2()) {
            AdsSDKInitManager.addListener(adsHelper.loadAdsAction)
        }
    }

    /**
     * Called on the first back press through backPressedCallback, and at the end of the onResume
     * nudge chain.
     */
    private fun loadRateUsCustomDialog() {
        RateUsDialogActivity.openRateUsDialogActivity(via = screenName, activity = this)
    }

    /**
     * Posted to the main looper so it runs after the update acceptance returns. The guard drops it
     * if the activity is finishing or destroyed by then, and file permissions are asked for only
     * when audio permission is not required.
     */
    private fun requestPlayerCSEMetadataAfterUpdateAccept(permissionsHelper: PermissionsHelper) {
        AppExecutors.mainLooperExecutor.execute {
            if (isFinishing || isDestroyed) return@execute
            with(permissionsHelper) {
                if (!isAudioPermissionRequired()) {
                    requestFilesPermissions()
                }
            }
        }
    }

    /**
     * Shows the onboarding nudge using the stub view id homeOnboardingNudgeStub; the update nudge
     * manager calls this as its welcome continuation.
     */
    private fun welcomeNudgeCallback() {
        AfterOnboardingNudge.show(this, R.id.homeOnboardingNudgeStub)
    }

    /**
     * Once the exit ad is done, backPressedCallback skips its first-back handling.
     */
    private fun isExiting(): Boolean {
        return adsHelper.isExitAdDone()
    }

    /**
     * The listener is added here and removed in onStop, so the coordinator reaches this activity
     * only while it is started. force=false asks only that the library be loaded.
     */
    override fun onStart() {
        super.onStart()
        val coordinator = LibraryRegistry.coordinator
        coordinator.listeners.add(this)
        coordinator.ensureLoaded(trigger = ChangeCause.SCREEN_STARTED, force = false)
    }

    override fun onResume() {
        super.onResume()
        // Always re-check permissions here.
        StoragePermissionHelper.checkPermissionChange(this)

        // With no video access at all the screen closes; the return skips the ad and update-nudge
        // steps below.
        if (!StoragePermissionHelper.hasAnyVideoAccess(this)) {
            ToastUtils.showToast(R.string.phd_vdeo_prmissn_dlyd, this)
            this.finish()
            return
        }

        // On Android 14+ the current access type is compared with the one last seen, kept in
        // shared LiveData. On the first resume nothing was seen yet, so the type is only stored.
        // Later, a reload is forced whenever access is partial or the type changed. For example,
        // FULL→PARTIAL and PARTIAL→PARTIAL reload, while FULL→FULL does not.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val newPermissionType = StoragePermissionHelper.getPermissionType(this)
            val seenPermissionType = StoragePermissionHelper.seenPermissionType
            // The LiveData value is cast because it is read without a type; a null value means
            // nothing was recorded yet.
            val previouslySeen = seenPermissionType.value as MediaAccessType?
            seenPermissionType.value = newPermissionType
            if (previouslySeen != null && (newPermissionType == MediaAccessType.PARTIAL_ACCESS || previouslySeen != newPermissionType)) {
                LibraryRegistry.coordinator.ensureLoaded(
                    trigger = ChangeCause.HOME_RESUME_PARTIAL_ACCESS,
                    force = true
                )
            }
        }

        // When ads may no longer be shown, every ad manager is released and the ad state is
        // cleared.
        if (!AdsHelper.canShowAds2()) {
            // Hide and release every ad
            adsHelper.homeBannerAdManager?.cleanup()
            // Destroyed after cleanup and then nulled, so no later path reuses a released manager.
            adsHelper.homeBannerAdManager?.destroy()
            adsHelper.homeBannerAdManager = null
            // Hides the banner container by id, because its manager is gone.
            adsHelper.activity.findViewById<FrameLayout>(2131362172)?.setVisibility(View.GONE)
            adsHelper.exitBannerAdManager?.cleanup()
            adsHelper.exitBannerAdManager?.destroy()
            adsHelper.exitBannerAdManager = null
            // Resets the exit-ad flag together with the exit banner manager.
            adsHelper.exitAdDone = false
            // The interstitial goes with its loaded state and is not loaded again.
            adsHelper.invalidateCachedAd("ads_disabled", false)
            // Cleared so that a load marked as running does not block a future load.
            adsHelper.loadInFlight = false
            LogHelper.logInfo(adsHelper.logTag, "hideAllAds() :: removing loadAdsAction from AdsSDKInitManager listeners")
            // Stops a later SDK-ready event from loading ads again.
            AdsSDKInitManager.listeners.remove(adsHelper.loadAdsAction)
            // Drops any ad work still queued on adsHelper's own handler.
            adsHelper.mainHandler.removeCallbacksAndMessages(null)
            // Rebuilds the menu so onCreateOptionsMenu recomputes the store item's visibility.
            invalidateOptionsMenu()
        }

        // Run update nudge checks; every early exit continues with the pending flow.
        val updateNudge = updateNudgeManager
        // Both lambdas are handed to onAppUpdateInfo on success; the rate-us schedule also takes a
        // delay in seconds.
        val rateUsPromptCheck = { delaySeconds: Int -> scheduleRateUsPrompt(delaySeconds) }
        val continueAfterRateUsPrompt = { loadRateUsCustomDialog() }
        // Each resume takes a new generation number, so late callbacks can tell whether they are
        // stale. For example, resume A takes 5 and resume B takes 6; A's failure arriving
        // afterwards sees 6 ≠ 5 and does nothing.
        val generation = updateNudge.nudgeCheckGeneration + 1
        updateNudge.nudgeCheckGeneration = generation
        // Read before the library flag is cleared. When either continuation is pending,
        // continueNudge does nothing, so the rate-us dialog is not opened on top of that
        // continuation.
        val hadPendingContinuation = UpdateInstallFlags.welcomeNudgePendingAfterUpdateAccept ||
            UpdateInstallFlags.libraryPermissionsHelperPendingAfterUpdateAccept
        // Only the library flag is cleared on each resume; the welcome flag is left as it is.
        UpdateInstallFlags.libraryPermissionsHelperPendingAfterUpdateAccept = false
        val continueNudge = { if (!hadPendingContinuation) continueAfterRateUsPrompt() }
        // Forcing bypasses the remote enable switch and the cooldown, but not
        // isUpdateCheckAllowed.
        val forceNudge = UpdateNudgeManager.isForceNudgeEnabled()
        if (!forceNudge && !RateUsConfig.isOptionVisible("update_nudge_enabled")) {
            continueNudge()
            return
        }
        if (!forceNudge && updateNudge.isInCooldown()) {
            continueNudge()
            return
        }
        // && binds tighter than ||, so the check runs when neither a flexible update nor the CSE
        // permission continuation is pending, or whenever an immediate update was requested. For
        // example, a flexible update in progress with immediate unset skips straight to
        // continueNudge.
        if (!UpdateInstallFlags.initiateUpdateWithFlexible && !UpdateInstallFlags.playerCSEPermissionsHelperPendingAfterUpdateAccept ||
            UpdateInstallFlags.initiateUpdateWithImmediate
        ) {
            if (!updateNudge.isUpdateCheckAllowed()) {
                continueNudge()
                return
            }
            // The update info arrives asynchronously; success passes this resume's generation into
            // onAppUpdateInfo.
            updateNudge.appUpdateManager.appUpdateInfo
                .addOnSuccessListener { appUpdateInfo ->
                    updateNudge.onAppUpdateInfo(generation, appUpdateInfo, rateUsPromptCheck, continueNudge)
                }
                .addOnFailureListener {
                    if (generation == updateNudge.nudgeCheckGeneration) continueNudge()
                }
            // Returns without continuing, because the continuation now comes from the task's
            // listeners.
            return
        }
        continueNudge()
    }

    /**
     * Removed before super.onStop, matching the add in onStart.
     */
    override fun onStop() {
        LibraryRegistry.coordinator.listeners.remove(this)
        super.onStop()
    }

    override fun onDestroy() {
        // Cancels every runnable queued on the shared handler, including the back-press callback's
        // delayed work.
        handler.removeCallbacksAndMessages(null)
        binding.viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
        // Saves the in-memory playback totals so they persist across launches.
        PrefsHolder.store.putLong("total_playing_time", PlaybackStats.totalPlayingTime)
        PrefsHolder.store.putLong("total_videos_played", PlaybackStats.totalVideosPlayed)
        AppExecutors.backgroundExecutor.execute { ExceptionLogger.flush() }
        val appContext = applicationContext
        // Captures the application context, so the lambda keeps no reference to this activity once
        // it has been destroyed.
        val flushLogs = { ads.AdsStartupTask(appContext, 1).invoke(); LogFileManager.flush(appContext) }
        // Keep the work off the main thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AppExecutors.executor.execute { flushLogs() }
        } else {
            // Already off the main thread, so the flush runs inline.
            flushLogs()
        }
        super.onDestroy()
    }

    override fun getScreenName(): String = screenName

    /**
     * Files on the SD card can be deleted (before Android 11) only through its storage tree: OK
     * opens the system's tree picker, whose answer app.util2's handler keeps.
     */
    fun showInfoDialog() {
        // Only OK opens the document tree; Cancel just dismisses the dialog.
        AlertDialog.Builder(this)
            .setMessage(R.string.media_access_not_granted_to_manage_files_message)
            .setPositiveButton(android.R.string.ok, DialogClickListener(this, DialogClickListener.ACTION_OPEN_DOCUMENT_TREE))
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes this activity as the PermissionResultCallbacks, together with the raw result
        // arrays.
        PrefsHolder.dispatchPermissionResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(perms: ArrayList<String?>?, requestCode: Int) {
        when (requestCode) {
            // After the storage grant, the library reload is forced (force=true) so newly visible
            // files are picked up.
            100 -> {
                StoragePermissionHelper.logPermissionState(this, PermissionState.STRIP_ALLOW)
                // Permission granted — ensure library is loaded
                val coordinator = LibraryRegistry.coordinator
                coordinator.ensureLoaded(trigger = ChangeCause.PERMISSION_GRANTED, force = true)
            }
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String?>) {
        when (requestCode) {
            100 -> {
                // The state is logged only when isOnlyVideoDenied returns false; otherwise nothing
                // is recorded.
                val isPartialAccess = StoragePermissionHelper.isOnlyVideoDenied(this, perms)
                if (!isPartialAccess) {
                    StoragePermissionHelper.logPermissionState(
                        this,
                        PermissionState.STRIP_ALLOW
                    )
                }
            }

            else -> {}
        }
    }

    // region Options Menu

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_home, menu)

        // Tint the search icon
        menu?.findItem(R.id.search_videos)?.icon?.setColorFilter(
            resources.getColor(R.color.accent_primary),
            PorterDuff.Mode.SRC_ATOP
        )
        // Null-safe because the menu may be null; every step on this item is skipped then.
        val storeItem: MenuItem? = menu?.findItem(R.id.remove_ad)

        // Show the store option only when ads are not removed and remote config allows it.
        val billingManager = VideoUtils.getBillingManager(this) as BillingManagerImpl
        val isAdRemoved = billingManager.isProductSupported("remove_ads_forever")
        // For example, a user without the purchase and with the remote flag on sees the item,
        // while a buyer never does.
        val canShowStoreOption = !isAdRemoved && RateUsConfig.isOptionVisible("show_ad_free_option")
        storeItem?.setVisible(canShowStoreOption)

        // Tinting store icon
        storeItem?.icon?.setColorFilter(
            resources.getColor(R.color.accent_primary),
            PorterDuff.Mode.SRC_ATOP
        )

        // Returning true shows the inflated menu.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.remove_ad -> {
                EventManager.trackScreenEvent("store_remove_ads_icon_click")

                // With partial access available, the store opens as a dialog over Home; otherwise
                // as a separate activity.
                if (isPartialMediaAccessAvailable()) {
                    val fragmentManager = supportFragmentManager
                    // Showing a dialog after state is saved would throw, so the click is consumed
                    // and ignored.
                    if (fragmentManager.isStateSaved) return true
                    // Run pending transactions before looking for an existing dialog
                    fragmentManager.executePendingTransactions()
                    // The tag check stops a second store dialog from opening on a repeated tap.
                    if (fragmentManager.findFragmentByTag("StoreDialogFragment") == null) {
                        val newFragment = StoreDialogFragment()
                        newFragment.show(fragmentManager, "StoreDialogFragment")
                    }
                } else {
                    val intent = Intent(this, StoreActivity::class.java)
                    startActivity(intent)
                }
                return true
            }

            R.id.search_videos -> {
                // Follows the same rule as the store item: a dialog when partial access is
                // available, otherwise SearchActivity.
                if (isPartialMediaAccessAvailable()) {
                    val fragmentManager = supportFragmentManager
                    // Showing a dialog after state is saved would throw, so the click is consumed
                    // and ignored.
                    if (fragmentManager.isStateSaved) return true
                    // Run pending transactions before looking for an existing dialog
                    fragmentManager.executePendingTransactions()
                    // The tag check stops a second search dialog from opening on a repeated tap.
                    if (fragmentManager.findFragmentByTag("SearchVideosDialogFragment") == null) {
                        val newFragment = SearchDialogFragment()
                        newFragment.show(fragmentManager, "SearchVideosDialogFragment")
                    }
                } else {
                    val intent = Intent(this, SearchActivity::class.java)
                    startActivity(intent)
                }
                return true
            }

        }

        // Items not handled here go to BaseDrawerActivity.
        return super.onOptionsItemSelected(item)
    }

    // endregion

    // region Activity Result

    /**
     * Called when any activity started from HomeActivity returns.
     *
     * For request code 999 with a successful result, the activity is restarted when the tab list
     * changed, and the watch history section is re-observed or hidden when the history setting
     * changed. For any other request, the progress of the current page's fragment is hidden.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        LogHelper.logInfo(TAG, "onActivityResult() :: requestCode : $requestCode, resultCode : $resultCode,  intent : $intent")
        when {
            requestCode == 999 -> {
                if (resultCode == RESULT_OK) {
                    val isTabsListChanged = intent?.getBooleanExtra("is_tab_lists_changed", false)
                    LogHelper.logInfo(TAG, "onActivityResult() :: isTabsListChanged = $isTabsListChanged")
                    // this.intent is the activity's own launch intent, not the shadowing
                    // parameter, so the restart also reapplies its "tab_position" extra.
                    if (isTabsListChanged == true) {
                        // Restart with the same intent so the new tab order is applied
                        finish()
                        startActivity(this.intent)
                    }

                    val isHistorySettingChanged = intent?.getBooleanExtra("is_video_history_setting_modified", false)
                    LogHelper.logInfo(TAG, "onActivityResult() :: isHistorySettingChanged = $isHistorySettingChanged")
                    if (isHistorySettingChanged == true) {
                        // Defaults to true, the same default used when the strip is first set up.
                        val historyVisible = PrefsHolder.store.preferences.getBoolean(getString(R.string.prefs_save_video_history_key), true)
                        if (historyVisible) {
                            stateLiveData.observe(this) { state ->
                                mWatchHistoryThumbnailAdapter.submitList(state)
                            }
                        } else {
                            stateLiveData.removeObservers(this)
                            // Hides the whole history section along with detaching the observer.
                            binding.historyContainer.setVisibility(View.GONE)
                        }
                    }
                }

            }

            else -> with(binding) {
                // This finds the fragment tagged "f" plus the current page's item id (its tab kind,
                // see HomePagerAdapter.getItemId). Other fragment types are left untouched.
                when (val currentFragment =
                    supportFragmentManager.findFragmentByTag("f${viewPager.adapter!!.getItemId(viewPager.currentItem)}")) {
                    is DirectoryListFragment -> {
                        currentFragment.hideProgress()
                    }

                    is VideoListFragment -> {
                        currentFragment.hideProgress()
                    }

                    else -> {}
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, intent)
    }

    // endregion

    // region Thumbnail Recycler

    private fun setupHistoryThumbnailRecyclerView() {
        // The adapter loads thumbnails with Glide tied to this activity's lifecycle.
        mWatchHistoryThumbnailAdapter = HomePreviewAdapter(this, Glide.with(this), HomeActivityActionWithArgs(this, 1))
        // A horizontal, non-reversed list for the thumbnail strip.
        binding.historyRecycler.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))
        binding.historyRecycler.setAdapter(mWatchHistoryThumbnailAdapter)
        // The strip follows the watch history from the start while the history is shown.
        if (PrefsHolder.store.preferences.getBoolean(getString(R.string.prefs_save_video_history_key), true)) {
            // Once a new history is shown the strip goes back to its first tile (TaskRunner 18).
            stateLiveData.observe(this) { state -> mWatchHistoryThumbnailAdapter.submitList(state, TaskRunner(this, 18)) }
        } else {
            // History is off, so the strip is never observed and its container stays hidden.
            binding.historyContainer.setVisibility(View.GONE)
        }
    }

    // endregion

    // region Setup

    private fun setupTabLayout() {
        val recentVideoKey = getString(2131886343)
        var currentVal: String? = getString(2131886557)
        // Falls back to the default string when nothing is stored.
        val storedVal = PrefsHolder.store.preferences.getString(recentVideoKey, currentVal)
        // A stored empty value is ignored and the default is kept.
        if (storedVal != "") {
            currentVal = storedVal
        }
        val isRecentVideoFirstArray = currentVal!! != getString(2131886557)
        // Recent videos come first only when the stored value differs from the default; otherwise
        // the other list leads.
        val pageOrder = if (isRecentVideoFirstArray) {
            arrayListOf(getString(R.string.R_tbl_recent_vds), getString(2131886346))
        } else {
            arrayListOf(getString(2131886346), getString(R.string.R_tbl_recent_vds))
        }
        // Stored before the mediator attaches, because its lambda reads the titles by position.
        tabTitles = pageOrder
        val pagerAdapter = HomePagerAdapter(this, pageOrder)
        val viewPager = binding.viewPager
        viewPager.setAdapter(pagerAdapter) // Set adapter before tab strategy
        // With two pages and a limit of 1, both page fragments stay alive.
        viewPager.setOffscreenPageLimit(1)
        val tabLayout = binding.tabLayout
        // Attach the mediator: link page changes, tab selection and adapter changes
        TabLayoutMediator(tabLayout, viewPager) { tab, position -> tab.text = tabTitles[position] }.attach()

        viewPager.registerOnPageChangeCallback(pageChangeCallback)

        setupHistoryThumbnailRecyclerView()

        // Set up custom view for the Recent Videos tab: label + count TextView beneath it
        val recentVideosTabIndex = tabTitles.indexOf(getString(R.string.R_tbl_recent_vds))
        tabLayout.getTabAt(recentVideosTabIndex)?.let { recentTab ->
            // inflate custom label + count row
            recentTab.customView = LayoutInflater.from(recentTab.view.context)
                .inflate(R.layout.item_recent_videos_tab, recentTab.view, false)
            recentTab.customView?.let { customView ->
                recentVideosLabel = customView.findViewById(R.id.recentVideosTabLabel)
                recentVideosCountView = customView.findViewById(R.id.recentVideosCountView)
                // The count view starts hidden; other code sets its text and visibility.
                recentVideosCountView?.setVisibility(View.GONE)
            }
        }

        // The caller may choose the starting page; without the extra the first page is shown.
        val position = intent.getIntExtra("tab_position", 0)
        binding.viewPager.setCurrentItem(position)

        // Until the video records table has been populated, each end of a library load fills it
        // once from the whole library (HomeObserver kind 0).
        if (!PrefsHolder.store.preferences.getBoolean("video_records_table_populated", false)) {
            VideoFileRemover.videoDeleteStatus.observe(this, HomeObserver(this, 0))
        }

        // Always observed, whatever the populated flag says.
        VideoRecordsUtil.playedCount.observe(this, HomeObserver(this, 1))

    }

    // endregion

    companion object {
        /**
         * Shared log tag for this activity's log lines.
         */
        @JvmField
        val TAG: String = LogHelper.createTag("HomeActivity")

        // Schedules the next rate-us prompt once it was triggered and not yet shown.
        @JvmStatic
        fun scheduleRateUsPrompt(delaySeconds: Int) {
            val triggeredOnce = PrefsHolder.store.preferences.getBoolean("rate_us_triggered_once", false)
            val promptCount = PrefsHolder.store.preferences.getInt("rate_us_prompt_count", 0)
            val totalPlayingTime = PlaybackStats.totalPlayingTime
            // A schedule is made only when the prompt was triggered once and no prompt has been
            // counted yet.
            val schedule = if (triggeredOnce && promptCount <= 0) {
                // A delay of zero or less falls back to 900 seconds of playing time. For example,
                // a total of 1200 with a delay of 0 gives 2100, and with a delay of 60 gives 1260.
                RateUsSchedule(totalPlayingTime + (if (delaySeconds <= 0) 900 else delaySeconds))
            } else {
                null
            }
            if (schedule != null) {
                // Stores the next trigger time under "rate_us_next_trigger_sec" and updates
                // "rate_us_prompt_count".
                PrefsHolder.store.recordPrompt(schedule.nextTriggerSec, "rate_us_prompt_count", "rate_us_next_trigger_sec", 1)
            }
        }

        // True when the partial media access flag is on and the device runs Android 14 or newer.
        @JvmStatic
        fun isPartialMediaAccessAvailable(): Boolean =
            FeatureFlagUtil.isPartialAccessFlagEnabled() == true &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
    }

}
