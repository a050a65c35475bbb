package pi.logger

import java.io.File

/**
 * One line of `logcat -d` output in the default "threadtime" format:
 * `MM-DD HH:MM:SS.mmm  PID  TID L TAG: message`.
 */
class LogInfoStruct(
    val processName: String,
    val tag: String,
    val level: String,
    val pid: String,
    val message: String
) {
    companion object {
        private val LINE = Regex("""^\d\d-\d\d\s+\d\d:\d\d:\d\d\.\d+\s+(\d+)\s+\d+\s+([VDIWEFA])\s+(.*?)\s*: (.*)$""")
        private val processNames = HashMap<String, String>()

        /** Returns null for lines that are not log entries, such as "--------- beginning of main". */
        fun parse(line: String): LogInfoStruct? {
            val match = LINE.find(line) ?: return null
            val (pid, level, tag, message) = match.destructured
            return LogInfoStruct(processName(pid), tag, level, pid, message)
        }

        /** The name from /proc/<pid>/cmdline, or the pid when that cannot be read. */
        private fun processName(pid: String): String = processNames.getOrPut(pid) {
            try {
                File("/proc/$pid/cmdline").readText().substringBefore('\u0000').ifEmpty { pid }
            } catch (e: Exception) {
                pid
            }
        }
    }
}
