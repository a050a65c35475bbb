/*
 * Writes throttled snapshots of the device logcat into one text file per day under the app's files
 * directory, and zips files or folders for export. Each snapshot starts with a device header from
 * LogHelper. writeLogSnapshot holds LOCK while it builds the file and appends to it. Only after a
 * clean write does it clear the logcat buffer through ClearLogcatTask and stamp lastSnapshotTime.
 * That stamp makes later calls within five seconds return null unless they are forced.
 * isExpiredLogFile reads the date back out of a PiLog_ file name to decide whether the file is
 * more than seven days old.
 */
package pi.logger

import android.content.Context
import android.os.SystemClock
import android.util.Log
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.io.PrintWriter
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object LogFileManager {

    /**
     * Resolves to "Pi_LogUtil" through LogHelper.toLogTag; ClearLogcatTask also logs its warnings
     * under this tag.
     */
    val TAG = LogHelper.toLogTag("LogUtil")

    val LOCK = Any()

    val lock: Any
        get() = LOCK
    /**
     * elapsedRealtime in ms of the last successful snapshot; 0 means none yet, which turns the
     * throttle off.
     */
    var lastSnapshotTime = 0L

    fun zipFiles(sourcePath: String, toLocation: String) {
        val sourceFile = File(sourcePath)
        try {
            val fos = FileOutputStream(toLocation)

            val zos = ZipOutputStream(BufferedOutputStream(fos))
            if (sourceFile.isDirectory) {
                // The prefix length strips the parent folder from entry names, so zipping
                // "/a/logs" (parent "/a", length 2 + 1 = 3) gives entries such as "logs/x.txt".
                addDirectoryToZip(zos, sourceFile, sourceFile.parent.length + 1)
            } else {
                val buffer = ByteArray(2048)
                val origin: BufferedInputStream
                val fi = FileInputStream(sourcePath)
                origin = BufferedInputStream(fi, 2048)
                // A single file is stored under its bare name and keeps its modification time.
                val entry = ZipEntry(sourcePath.lastPathSegment())
                entry.time = sourceFile.lastModified()
                zos.putNextEntry(entry)
                var count = origin.read(buffer, 0, 2048)
                while (count != -1) {
                    zos.write(buffer, 0, count)
                    count = origin.read(buffer, 0, 2048)
                }
                origin.close()
            }
            zos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Returns the last non-empty segment of a "/"-separated path, or an empty string.
     */
    fun String.lastPathSegment(): String {
        // Trailing empty pieces are dropped, so "a/b/" yields "b", while "/" or "" yields no
        // pieces and the empty result.
        val segments = split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (segments.isEmpty()) {
            return ""
        }
        return segments[segments.size - 1]
    }

    @Throws(IOException::class)
    fun addDirectoryToZip(zos: ZipOutputStream, folder: File, basePathLength: Int) {
        // Recurses into subfolders with the same base length, so every entry keeps its path
        // relative to the top folder's parent.
        for (file in folder.listFiles()) {
            if (file.isDirectory) {
                addDirectoryToZip(zos, file, basePathLength)
            } else {
                val BUFFER = 2048
                val buffer = ByteArray(BUFFER)
                val filePath = file.path
                val entryName = filePath.substring(basePathLength)
                // Files ending in .zip are skipped, so an archive written inside the zipped folder
                // is not packed into itself.
                if (!entryName.endsWith(".zip")) {
                    val origin: BufferedInputStream
                    val fi = FileInputStream(filePath)
                    origin = BufferedInputStream(fi, BUFFER)

                    // A dot right after a slash is removed, so "logs/.hidden" is stored as
                    // "logs/hidden".
                    val ze = ZipEntry(entryName.replace(Regex("""/\."""), "/"))
                    ze.time = file.lastModified()
                    zos.putNextEntry(ze)
                    var count: Int
                    count = origin.read(buffer, 0, BUFFER)
                    while (count != -1) {
                        zos.write(buffer, 0, count)
                        count = origin.read(buffer, 0, BUFFER)
                    }

                    origin.close()
                }
            }
        }
    }

    fun isExpiredLogFile(file: File, path: String): Boolean {
        val logFilePrefix = path + "/PiLog_"
        val cdsFile = file.path
        // The date text is taken between the end of "<path>/PiLog_" and ".txt", so the file must
        // sit directly in path; a name without ".txt" counts as expired.
        val logDateStart = logFilePrefix.length
        val logDateEnd = cdsFile.indexOf(".txt")
        if (logDateEnd == -1) return true
        val logDateString = cdsFile.substring(logDateStart, logDateEnd)
        val dateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.US)
        var daysSinceLog: Long = -1
        try {
            val logDate = dateFormat.parse(logDateString)
            val diffInMillis = Date().time - logDate!!.time
            // DAYS.convert truncates, so a file 7 days 23 hours old counts as 7 days.
            daysSinceLog = TimeUnit.DAYS.convert(diffInMillis, TimeUnit.MILLISECONDS)
        } catch (e: ParseException) {
            LogHelper.logWarning(LogHelper.toLogTag("DateUtils"), "ParseException when trying to parse the date : [ $logDateString ] ")
        }

        // The file is kept for 0 to 7 whole days; an unparsable date leaves -1 and so counts as
        // expired, as does a date 8 days back.
        return !(daysSinceLog != -1L && daysSinceLog <= 7)
    }

    /**
     * flush never forces a snapshot, while flushLogs passes its flag through so that true bypasses
     * the 5 second throttle.
     */
    fun flush(context: Context) = writeLogSnapshot(context)

    fun flushLogs(context: Context, flush: Boolean) = writeLogSnapshot(context, flush)

    fun zipDirectory(sourcePath: String, toLocation: String) = zipFiles(sourcePath, toLocation)

    fun writeLogSnapshot(context: Context, flush: Boolean = false): File? {
        synchronized(LOCK) {
            val now = SystemClock.elapsedRealtime()
            // A call within 5000 ms of the last success returns null without touching the file,
            // e.g. a second call 3000 ms later; flush = true skips this check.
            if (!flush && lastSnapshotTime != 0L && (now - lastSnapshotTime) < 5000) {
                return null
            }
            var outFile: File? = null
            try {
                var path = context.filesDir.toString()
                path += "/Pi_Logger/Logs"
                val targetDirectory = File(path)
                // A failed mkdirs is only logged; the FileWriter below then throws, and the catch
                // returns null.
                if (!targetDirectory.exists()) {
                    if (targetDirectory.mkdirs()) {
                        LogHelper.logVerbose(TAG, "Target directory created successfully")
                    } else {
                        LogHelper.logVerbose(TAG, "Target directory creation failed")
                    }
                }
                val currentDate = Date()
                val dateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.US)
                val dateString = dateFormat.format(currentDate)
                // One file per calendar day, named in dd-MM-yyyy, the same pattern
                // isExpiredLogFile parses back.
                outFile = File("$path/PiLog_$dateString.txt")
                val logBuilder = StringBuilder(LogHelper.buildDeviceInfo(context)).append("\n\n ${LogHelper.readLogcatDump()}")
                // Append mode lets several snapshots taken on the same day build up in one file.
                val writer = PrintWriter(BufferedWriter(FileWriter(outFile!!, true)))
                writer.print(logBuilder.toString())
                writer.close()
                // PrintWriter swallows IO errors, so checkError is the only sign of a failed
                // write; returning here leaves logcat uncleared so a later call can save those
                // lines.
                if (writer.checkError()) {
                    LogHelper.logWarning(TAG, "readAndSaveLogs() :: snapshot write failed, buffer left intact")
                    return null
                }
                // The buffer is cleared only after the dump has been written, so the next snapshot
                // does not repeat what this one saved.
                ClearLogcatTask()
                lastSnapshotTime = now
            } catch (anything: Throwable) {
                Log.d(TAG, "Error while trying to create the target Directory")
                anything.printStackTrace()
                return null
            }

            // Returns the day's file, which may also hold earlier snapshots from the same day.
            return outFile
        }
    }

}
