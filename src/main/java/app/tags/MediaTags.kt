package app.tags

import pi.logger.LogHelper

/** Log tag of the start-up's installation-id listener (app.bridge.Dispatcher). */
object MediaTags {
    @JvmField
    val TAG: String = LogHelper.toLogTag("InstallationId")
}
