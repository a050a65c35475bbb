package app.media2

// Decompiled media3-session internals (the session stub's command check) that R8 merged into
// DispatchTask as mode 0; moved here verbatim. Stays excluded.
class DispatchTaskSdkInternals : Runnable {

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
        }
    }
}
