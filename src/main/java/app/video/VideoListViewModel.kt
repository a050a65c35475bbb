package app.video

import android.app.Application
import android.content.ComponentName
import android.net.Uri
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import app.media.tracks.VideoMetaData
import app.playback.BackgroundPlaybackState
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.service.AppPlaybackService
import mediaitem.toMediaItemBuilder
import androidx.lifecycle.MutableLiveData
import app.media2.SortRequest
import app.media4.SingleLiveEvent
import app.media4.VideoUtils
import app.model.MediaItem
import app.video.data.VideoFileRemover
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import pi.logger.LogHelper
import java.io.File

class VideoListViewModel(application: Application) : BaseViewModel(application) {

    /**
     * SupervisorJob keeps one failing child from cancelling the others. Main is the default unless
     * a launch names another dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    val sharedVideos = MutableLiveData<List<Uri>>()
    /** The share requests: the content URIs of the videos to share. */
    val events = SingleLiveEvent<List<Uri>>()
    /** The videos of the list, sorted by the latest request. */
    val videos = MutableLiveData<List<MediaItem>>()
    private val sortDebouncer: SortRequest = SortRequest(scope, Dispatchers.Default) { list -> reloadVideos(list) }

    /** Releases the internal coroutine scope when the ViewModel is destroyed. */
    override fun onCleared() {
        super.onCleared()
        // This also cancels sort jobs the debouncer launched on this scope.
        scope.cancel()
    }

    fun shareVideos(items: List<MediaItem>) {
        LogHelper.logInfo(TAG, "shareVideos() :: count : ${items.size}")
        val context = getApplication<Application>().applicationContext
        // URI lookups run in ioScope rather than on the caller's thread. The posted list keeps the
        // order of items, and empty input posts an empty list.
        ioScope.launch {
            val files = java.util.ArrayList<Uri>()
            for (item in items) {
                // A file MediaStore cannot name is left out.
                VideoUtils.getMediaUri(context, File(item.path))?.let { files.add(it) }
            }
            events.postValue(files)
        }
    }

    /**
     * Adds [items] to the end of the background playback queue. Without background playback
     * running there is no queue to add to, which is said with a toast.
     */
    fun enqueue(items: ArrayList<VideoMetaData>) {
        val context = getApplication<Application>().applicationContext
        if (BackgroundPlaybackState.active.value != true) {
            Toast.makeText(context, R.string.not_operational_yet, Toast.LENGTH_SHORT).show()
            return
        }
        val token = SessionToken(context, ComponentName(context, AppPlaybackService::class.java))
        val future = MediaController.Builder(context, token).buildAsync()
        future.addListener({
            try {
                future.get().addMediaItems(items.map { it.toMediaItemBuilder().build() })
            } catch (e: Exception) {
                LogHelper.logWarningWithException(e, TAG, "enqueue() :: no playback session")
            } finally {
                MediaController.releaseFuture(future)
            }
        }, ContextCompat.getMainExecutor(context))
    }

    fun sortVideos(sortType: Int, videoList: List<MediaItem>, isAscending: Boolean) {
        val debouncer = sortDebouncer
        debouncer.let {
            // Each request gets a new id so results of superseded requests can be recognised
            val nextCounter = it.counter + 1
            it.counter = nextCounter.toLong()
            // Example: with counter at 4, this request gets id 5, and a later call gets 6.
            val requestId = it.counter
            // This value is read at request time and may be null.
            val id = VideoFileRemover.database?.version
            val job = it.job
            // The previous job is cancelled first, so at most one sort runs at a time.
            if (job != null) {
                job.cancel()
            }
            // Empty input skips the coroutine and delivers an empty list synchronously, after the
            // id bump and cancel.
            if (videoList.isEmpty()) {
                it.callback.invoke(ArrayList())
                return
            }
            it.job = it.scope.launch {
                ReloadVideosCoroutine(
                    it,
                    requestId,
                    id,
                    videoList,
                    sortType,
                    isAscending
                ).run()
            }
        }
    }

    private fun reloadVideos(list: List<MediaItem>) {
        videos.value = list
    }

    companion object {
        private val TAG: String = LogHelper.toLogTag("VideoListViewModel")
    }
}
