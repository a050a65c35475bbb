package app.video.ui

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import app.media4.VideoUtils
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity

/**
 * The app's calls into VideoPlayerHelpers.kt, made in the form the callers use; the rest of that
 * file is Compose, WorkManager and Firebase internals that do not build in the app.
 */
object VideoPlayerHelpers {
    fun createPlayerIntent(context: Context, videoList: ArrayList<out Parcelable>, position: Int): Intent {
        // The queue is trimmed around the tapped video when the remote config asks for it.
        val (queue, windowIndex) = VideoUtils.trimQueueAround(videoList, position)
        val intent = Intent(context, PlayerActivity::class.java)
        // Extra keys are case-sensitive, and any reader must use exactly "playBackQueue" and "Window".
        intent.putParcelableArrayListExtra("playBackQueue", ArrayList(queue))
        intent.putExtra("Window", windowIndex)
        return intent
    }

    fun <T> createUnsafeLazy(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)
}
