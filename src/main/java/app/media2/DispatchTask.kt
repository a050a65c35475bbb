package app.media2

import android.content.Context
import app.media.tracks.VideoMetaData
import app.media4.PlaybackLauncher
import coroutines.CoroutineScopes

/**
 * One runnable serving two jobs, chosen by mode in the constructor. Fields are typed Any? and
 * run() casts them back according to mode, so each field's meaning depends on which constructor
 * was used.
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
        source: SessionStub,
        item: ClientInfo,
        list: CommandSpec?,
        target: ClientCallback,
        index: Int,
        count: Int,
        metaList: SessionTask,
    ) {
        mode = 0
        this.index = index
        this.count = count
        this.source = source
        this.item = item
        this.list = list
        this.target = target
        this.metaList = metaList
    }

    constructor(
        source: PlaybackHolder,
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
        if (mode == 0) {
            val registry = (source as SessionStub).controllers
            val controller = item as ClientInfo
            // A controller that is no longer connected is dropped silently, and no result is sent
            // back.
            if (!registry.isConnected(controller)) return
            val target1 = target as ClientCallback
            val list1 = list as CommandSpec?
            val index1 = index
            val count1 = count
            // A command spec is checked when present, otherwise the command code
            if (list1 != null) {
                if (!registry.isCommandAllowed(controller, list1)) {
                    SessionStub.sendResult(target1, controller, index1, TaskResult(-4))
                    return
                }
            } else {
                if (!registry.isCommandCodeAllowed(controller, count1)) {
                    SessionStub.sendResult(target1, controller, index1, TaskResult(-4))
                    return
                }
            }
            (metaList as SessionTask).run(target1, controller, index1)

            return
        } else {
            val holder = source as PlaybackHolder
            val fileList = list as ArrayList<*>
            val metaDataList = this.metaList as ArrayList<*>
            val scope = PlaybackLauncher.scope
            val mediaId = item as VideoMetaData
            val context = target as Context
            // In this mode count holds the playback id and index holds the queue position.
            val playbackId = count
            val queueIndex = index
            // The controller is built only if none exists yet. The check runs inside the
            // coroutine, so repeated dispatches do not build a second one.
            CoroutineScopes.launch(scope, null, {
                if (holder.fetchController() == null) {
                    holder.buildController(context, playbackId, mediaId, fileList, queueIndex, metaDataList)
                }
            }, 3)
        }
    }
}
