package app.media2

import android.content.Context
import androidx.media3.session.MediaController
import app.media.tracks.VideoMetaData
import app.media4.MediaControllerBuildLambda
import app.media4.PlaybackLauncher
import java.util.concurrent.Future
import kotlinx.coroutines.launch

/**
 * One runnable serving two jobs, chosen by mode in the constructor. Fields are typed Any? and
 * run() casts them back according to mode, so each field's meaning depends on which constructor
 * was used. Mode 0 (media3's session stub) stands in DispatchTaskSdkInternals.
 */
class DispatchTask : Runnable {

    val mode: Int
    val source: Any?
    val item: Any?
    val list: Any?
    val target: Any?
    val index: Int
    val count: Int
    val metaList: Any?

    constructor(
        source: Future<MediaController>,
        item: VideoMetaData,
        list: ArrayList<*>,
        index: Int,
        target: Context,
        metaList: ArrayList<*>,
        count: Int,
    ) {
        mode = 1
        this.index = index
        this.count = count
        this.source = source
        this.item = item
        this.list = list
        this.target = target
        this.metaList = metaList
    }

    override fun run() {
        @Suppress("UNCHECKED_CAST")
        val holder = source as Future<MediaController>
        @Suppress("UNCHECKED_CAST")
        val fileList = list as ArrayList<VideoMetaData>
        @Suppress("UNCHECKED_CAST")
        val metaDataList = this.metaList as ArrayList<VideoMetaData>
        val scope = PlaybackLauncher.scope
        val mediaId = item as VideoMetaData
        val context = target as Context
        // In this mode index holds the tapped video's position in the trimmed queue, and count its
        // position in the untrimmed list, which the in-app player opens when no controller comes.
        val playbackId = count
        val queueIndex = index
        // Runs once the controller future completes: the controller gets the queue.
        scope.launch {
            MediaControllerBuildLambda(holder, mediaId, fileList, queueIndex, context, metaDataList, playbackId).run()
        }
    }
}
