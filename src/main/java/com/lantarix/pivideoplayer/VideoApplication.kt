/*
 * Sets up process-wide services when the app process starts: launch tracking, shared preferences,
 * billing, the Room database, the night-mode theme and the media library pipeline. The order in
 * onCreate matters because later steps read what earlier ones assign. AppExecutors.appContext is
 * set before getAppContext is called, PrefsHolder.tinyDB before theme(),
 * LibraryRegistry.volumeSource and probe before the sweeper, and the sweeper before the rescanner
 * and volume monitor that call into it. The library objects share one main-thread supervisor scope
 * and one single-thread sweep dispatcher. onLowMemory and onTrimMemory handle memory pressure by
 * clearing Glide's memory cache or by recording the trim level.
 */
package com.lantarix.pivideoplayer

import app.analytics.EventManager
import android.Manifest
import android.app.Application
import android.app.job.JobScheduler
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.provider.MediaStore
import android.support.v4.media.session.PrefsHolder
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.room.Room
import availability.AvailabilityChecker
import app.billing2.BillingManagerImpl
import com.bumptech.glide.Glide
import com.lantarix.pivideoplayer.database.local.DatabaseService
import com.lantarix.pivideoplayer.events.launch.AppLaunchTracker
import com.lantarix.pivideoplayer.helpers.AppExecutors
import com.lantarix.pivideoplayer.helpers.ExceptionLogger
import com.lantarix.pivideoplayer.helpers.PiException
import com.lantarix.pivideoplayer.medialibrary.DirectoryWalker
import app.library.FileAccessChecker
import app.library.FirstActivityTracker
import app.library.LibraryRegistry
import app.library.MediaStoreQuery
import app.library.LibraryScanController as LibrarySweeper
import app.library.ScanStatus as RescanState
import app.library.MediaMountReceiver as StorageVolumeMonitor
import app.library.StorageVolumeRegistry
import app.library.ScanState
import common.StateCell
import app.analytics3.ConfigOwner
import filewalk.FileWalkScanner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import launchstate.LaunchStore
import listeners.MediaListener
import logger.CrashKeys
import pi.logger.LogHelper
import mediastorescan.MediaStoreScanner
import observers.MediaObserver
import repair.StaleMediaRepairQueue
import rescan.LibraryRescanner
import app.wrapper.RateUsConfig as FeatureFlags
import app.storage.TinyDB
import app.video.data.VideoFileRemover
import startup.LaunchIdleHandler
import app.media4.NamedThreadFactory
import app.media4.NewVideoDetectionUtil
import app.media4.StoragePermissionHelper
import app.media4.AppInitializer
import util.PlaybackStats
import app.media4.VideoRecordsUtil
import java.util.concurrent.Executors

open class VideoApplication : Application(), ConfigOwner {

    private val logTag = LogHelper.makeLogTag("VideoApplication")

    /**
     * Holds the shared BillingManagerImpl once onCreate has run; it stays null before that.
     */
    var piBillingManager: BillingManagerImpl? = null

    override fun onCreate() {
        super.onCreate()
        Log.i(logTag, "onCreate() :: start")

        // Assigned first so that the AppExecutors.getAppContext() call in the theme step below
        // returns this context.
        AppExecutors.appContext = applicationContext

        // Launch tracking is best-effort: the first failure switches it off for good.
        if (!AppLaunchTracker.disabled.get()) {
            try {
                // Guards against registering the lifecycle callbacks, observer and idle handler a
                // second time while the static flag is already set.
                if (!AppLaunchTracker.isRegistered) {
                    AppLaunchTracker.isRegistered = true
                    LaunchStore.preferences =
                        applicationContext.getSharedPreferences("app_launch", Context.MODE_PRIVATE)
                    // Process.getStartElapsedRealtime exists only from API 24 (N), so on older
                    // devices the start time is stored as null.
                    AppLaunchTracker.processStartElapsedRealtime =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Process.getStartElapsedRealtime() else null
                    registerActivityLifecycleCallbacks(AppLaunchTracker)
                    ProcessLifecycleOwner.get().lifecycle.addObserver(AppLaunchTracker)
                    // The idle handler runs once the main looper's queue has no pending messages,
                    // which happens after the startup work queued now.
                    Looper.myQueue().addIdleHandler(LaunchIdleHandler())
                }
            } catch (e: Throwable) {
                // compareAndSet lets only the thread that flips disabled from false to true log
                // the failure, so the failure is logged at most once. Later onCreate calls then
                // skip the whole block.
                if (AppLaunchTracker.disabled.compareAndSet(false, true)) {
                    // The logging call is wrapped in its own try so that a failure inside the
                    // logger cannot escape onCreate.
                    try {
                        ExceptionLogger.logException(PiException("AppLaunchTracker failed; latched off", e))
                    } catch (ignored: Throwable) {
                    }
                }
            }
        }

        // The file name packageName + "_preferences" is the same file Android uses for default
        // shared preferences, so values saved through either route are shared.
        val tinyDB = TinyDB().apply {
            preferences =
                getSharedPreferences(
                    packageName + "_preferences",
                    Context.MODE_PRIVATE
                )
        }
        // Must be assigned before PrefsHolder.tinyDB and PrefsHolder.theme() are read below.
        PrefsHolder.tinyDB = tinyDB

        // Lifetime counters are loaded into memory and fall back to 0 on first launch. The second
        // read goes through PrefsHolder.tinyDB, which is the same object.
        PlaybackStats.totalPlayingTime = tinyDB.preferences.getLong("total_playing_time", 0L)
        PlaybackStats.totalVideosPlayed = PrefsHolder.tinyDB.preferences.getLong("total_videos_played", 0L)

        //initialize billing manager
        LogHelper.logInfo(logTag, "initBillingManager()")
        // Double-checked creation: the first read skips the lock when an instance already exists,
        // and the second read inside synchronized stops two racing threads from each building one.
        val manager = BillingManagerImpl.instance ?: synchronized(BillingManagerImpl) {
            BillingManagerImpl.instance ?: BillingManagerImpl().also { BillingManagerImpl.instance = it }
        }
        piBillingManager = manager
        manager.initialize(this)

        val ioDispatcher = Dispatchers.IO
        val startupContext = applicationContext
        // AppInitializer runs on an IO thread and is not awaited, so onCreate carries on while it
        // runs.
        CoroutineScope(ioDispatcher).launch { AppInitializer.initialize(startupContext) }

        Room.databaseBuilder(
            this,
            DatabaseService::class.java,
            "pi_video_player"
        ).build()

        // Maps the stored value to a night mode. The light string gives MODE_NIGHT_NO and the blue
        // string gives MODE_NIGHT_YES. Any other value follows the system on Android 10+, and
        // before that falls back to the battery-saver mode, because the system-wide dark setting
        // only exists from Android 10.
        val lang: String = PrefsHolder.theme()
        val context = AppExecutors.getAppContext()
        val lightTheme = context.getString(R.string.pref_theme_light)
        val puiTheme = context.getString(R.string.pref_theme_blue)
        if (lang == lightTheme) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        } else if (lang == puiTheme) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY)
        }

        // Media library: repair queue, sweeper, rescanner and volume monitor.
        val mainDispatcher = Dispatchers.Main
        // With SupervisorJob, one failing child coroutine does not cancel the other library
        // coroutines in this scope.
        val libraryScope = CoroutineScope(SupervisorJob() + mainDispatcher)
        // Shared by the repair queue, the sweeper and the first sweep, so all work dispatched here
        // runs on the same single thread.
        val sweepDispatcher =
            Executors.newSingleThreadExecutor(NamedThreadFactory(10, "Library-Sweep")).asCoroutineDispatcher()
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so any
        // intervals measured with this clock are not skewed by time adjustments.
        val clock = { SystemClock.elapsedRealtime() }

        // The probe is built from volumeSource, so volumeSource has to be assigned first.
        LibraryRegistry.volumeSource = StorageVolumeRegistry(this)
        LibraryRegistry.probe = FileAccessChecker(LibraryRegistry.volumeSource)
        // A lambda rather than the resolver itself, so each caller gets contentResolver at the
        // moment of the call.
        val resolverProvider = { contentResolver }
        val repairQueue = StaleMediaRepairQueue(
            resolverProvider,
            LibraryRegistry.volumeSource,
            clock,
            EventManager::sendMediaRepairEvent,
            libraryScope,
            sweepDispatcher,
            LibraryRegistry.latch("StaleMediaRepairQueue")
        )
        // The permission lambda is checked on every call, so access granted after startup is seen
        // without rebuilding the sweeper.
        LibraryRegistry.coordinator = LibrarySweeper(
            MediaStoreQuery(this),
            // Android 13+ never grants READ_EXTERNAL_STORAGE to this app: there the video access
            // Home asks for (full or partial) opens the library.
            {
                // Access counts as granted if either the legacy read permission or any video
                // access reported by StoragePermissionHelper is present.
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED || StoragePermissionHelper.hasAnyVideoAccess(this)
            },
            mainDispatcher,
            Dispatchers.Default,
            LibraryRegistry::reportQueryFailure,
            clock,
            LibraryRegistry.volumeSource,
            repairQueue,
            FeatureFlags::isMediaAvailabilityChecksDisabled,
            AvailabilityChecker(LibraryRegistry.probe, LibraryRegistry.volumeSource::mountedRoots, clock),
            sweepDispatcher,
            LibraryRegistry.latch("LibrarySweeper"),
            EventManager::sendMediaSweepEvent
        )

        val sweeper = LibraryRegistry.coordinator
        // The rescanner receives only this trigger and never the sweeper itself.
        val sweepTrigger = { sweeper.requestSweep() }
        // Android 10+ reads the MediaStore; older versions walk the file system.
        val scanner = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStoreScanner(resolverProvider, LibraryRegistry.volumeSource::mountedRoots, ioDispatcher)
        } else {
            val walker = DirectoryWalker()
            FileWalkScanner(walker::walk, resolverProvider, LibraryRegistry.volumeSource::mountedRoots, ioDispatcher)
        }
        // Starts in IDLE and publishes each state change through LibraryRegistry.loadState.
        LibraryRegistry.scanController = LibraryRescanner(
            sweepTrigger,
            scanner,
            libraryScope,
            {
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED || StoragePermissionHelper.hasAnyVideoAccess(this)
            },
            LibraryRegistry.loadState::setValue,
            EventManager::sendMediaRescanEvent,
            StateCell(RescanState.IDLE)
        )
        // Launched in the main-thread scope but on sweepDispatcher, so the first sweep runs off
        // the main thread on the sweep thread.
        libraryScope.launch(sweepDispatcher) { LibraryRegistry.coordinator.sweep() }

        // Hooks the count publisher into VideoFileRemover's listeners, so each onPublished update
        // goes to EventManager.setTotalVideosCountProperty.
        val countPublisher = ScanState(EventManager::setTotalVideosCountProperty)
        VideoFileRemover.listeners.add(countPublisher::onPublished)
        registerActivityLifecycleCallbacks(FirstActivityTracker())

        // Volume removals and mounts are forwarded to the sweeper. The extra callback notifies
        // observers of the external video URI, which includes the MediaObserver registered below.
        val monitor = StorageVolumeMonitor(
            LibraryRegistry.volumeSource,
            LibraryRegistry.coordinator::onVolumeRemoved,
            LibraryRegistry.coordinator::onVolumeMounted,
            LibraryRegistry.coordinator::countListedUnder,
            { contentResolver.notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null) },
            {
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED || StoragePermissionHelper.hasAnyVideoAccess(this)
            },
            LibraryRegistry.latch("StorageVolumeMonitor")
        )
        // Subscribes to every action key in StorageVolumeMonitor.ACTIONS.
        val filter = IntentFilter()
        for (action in StorageVolumeMonitor.ACTIONS.keys) {
            filter.addAction(action)
        }
        // A broadcast whose intent carries a data URI only matches a filter that names its scheme,
        // so only file: URIs match here.
        filter.addDataScheme("file")
        val register = { registerReceiver(monitor, filter) }
        // A failed registration trips the monitor's latch instead of crashing.
        val latch = monitor.latch
        // If the latch has already tripped, registration is skipped. If registration throws, the
        // error is stored in the latch.
        if (!latch.tripped.get()) {
            try {
                register()
            } catch (e: Throwable) {
                latch.trip(e)
            }
        }

        // Handler() binds to the calling thread's looper, which is the main thread here, so
        // observer callbacks arrive on the main thread.
        val observer = MediaObserver(Handler())
        // Passing true also reports changes to individual video URIs below the collection URI.
        this.contentResolver.registerContentObserver(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            true,
            observer
        )

        // observeForever has no lifecycle owner, so this listener stays attached for the life of
        // the process.
        VideoRecordsUtil.recentlyWatchedLiveData.observeForever(MediaListener())

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Schedule new-video detection unless it is already pending or turned off.
            val jobScheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            // Scheduling is skipped when a job with id 800 is already pending. Otherwise each
            // launch would reschedule it.
            val isJobScheduled = jobScheduler.allPendingJobs.any { it.id == 800 }
            // The preference defaults to true, so detection is on until the user turns it off.
            val isEnabled = PrefsHolder.tinyDB.preferences.getBoolean(getString(R.string.pref_new_video_notification), true)
            if (!isJobScheduled && isEnabled) {
                NewVideoDetectionUtil.scheduleDetectionJob(this)
            }
        }

        LogHelper.logInfo(logTag, "onCreate() :: End")
    }

    override fun onLowMemory() {
        super.onLowMemory()
        LogHelper.logInfo(logTag, "onLowMemory() :: clear Glide memory")
        // Frees Glide's in-memory bitmap cache. Disk caches are left untouched.
        Glide.get(this).clearMemory()
    }

    override fun onTrimMemory(trimMemoryLevel: Int) {
        super.onTrimMemory(trimMemoryLevel)
        // Any level not listed below, such as one added in a newer platform, leaves level as an
        // empty string.
        var level = ""
        when (trimMemoryLevel) {
            TRIM_MEMORY_BACKGROUND -> level = "TRIM_MEMORY_BACKGROUND"
            TRIM_MEMORY_COMPLETE -> level = "TRIM_MEMORY_COMPLETE"
            TRIM_MEMORY_MODERATE -> level = "TRIM_MEMORY_MODERATE"
            TRIM_MEMORY_RUNNING_CRITICAL -> level = "TRIM_MEMORY_RUNNING_CRITICAL"
            TRIM_MEMORY_RUNNING_LOW -> level = "TRIM_MEMORY_RUNNING_LOW"
            TRIM_MEMORY_RUNNING_MODERATE -> level = "TRIM_MEMORY_RUNNING_MODERATE"
            TRIM_MEMORY_UI_HIDDEN -> level = "TRIM_MEMORY_UI_HIDDEN"
        }

        LogHelper.logInfo(logTag, "onTrimMemory() :: Memory Level : $level")
        // Records the latest trim level as crash metadata, so a later crash report shows the
        // memory pressure the app was under.
        CrashKeys.setKey(level, "trimMemoryLevel")
    }

}
