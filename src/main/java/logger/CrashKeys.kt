package logger

import pi.logger.LogHelper

/** Custom keys attached to crash reports, e.g. the last trim-memory level. */
object CrashKeys {
    fun setKey(value: Any, key: String) {
        LogHelper.setCustomKey2(value, key)
    }
}
