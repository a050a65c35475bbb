/*
 * Routes app log calls through Log.isLoggable and mirrors each emitted line to the Firebase
 * Crashlytics log. It also forwards exceptions and custom keys to Crashlytics, swallowing reporter
 * failures so logging keeps working. It builds the text LogFileManager writes: a device header
 * from buildDeviceInfo and a logcat dump from readLogcatDump. That dump parses lines with
 * LogInfoStruct, filters them through isIgnoredLine and lays them out with formatLogLine.
 * Formatting keeps the last tag, message prefix and process name in object fields to blank out
 * repeats, so this state carries over from one dump to the next.
 */
package pi.logger

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.BufferedReader
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object LogHelper {

    /**
     * Messages containing any of these substrings are not dropped; formatLogLine draws them inside
     * a dashed box.
     */
    val IGNORED_MESSAGES: Array<String> = arrayOf("[[ Service Lifecycle Method ]]  onDestroy() :: start of method "
            + "onDestroy",
            "[[ Service Lifecycle Method ]]  onDestroy() :: end of method onDestroy",
            " start called in state ", "error (-38, 0)",
            "error (100, 0)", "error (1, -2147483648)",
            "Attempt to perform seekTo in wrong state",
            "The application may be doing too much work on its main thread",
            "Stopping service due to app idle",
            "Finished Playing song ", "PlaylistOperation", "PlaylistBackUpOperation")
    /**
     * Matched by tag prefix in isIgnoredLine; lines whose tags start with one of these are left
     * out of the dump.
     */
    val IGNORED_TAGS: Array<String> = arrayOf("zygote64",
            "NativeCrypto",
            "Adreno",
            "chatty", "vndksupport",
            "OpenGLRenderer",
            "ViewRootImpl", "StaticLayout", "libc", "RenderThread")
    /**
     * Tag of the last parsed line printed; formatLogLine blanks the tag column while the tag
     * repeats.
     */
    var lastSourceTag = " "
    /**
     * Reset to 0 at the start of each dump; while it is above 20, lines are written raw without
     * parsing.
     */
    var lineCount = 0
    /**
     * Process name of the last parsed line; when it changes, a header line is written into the
     * dump.
     */
    var lastProcessName = ""
    /* Last log message prefix which generally refers to the object name so that
     it can be omitted when possible as it can be in the same line as log message else */
    var lastMessagePrefix = " "
    /**
     * Printed as the ID line by buildDeviceInfo; it stays "NA" until installationId is set.
     */
    var deviceId = "NA"

    /** The Firebase installation id, shown as the device "ID" in log snapshots. */
    var installationId: String
        get() = deviceId
        set(value) {
            deviceId = value
        }

    /**
     * Uppercases only the first character, e.g. "pixel 7" becomes "Pixel 7"; empty input gives
     * empty output.
     */
    fun capitalize(s: String): String {
        if (s.isEmpty()) {
            return ""
        }
        val first = s[0]
        if (Character.isUpperCase(first)) {
            return s
        }
        return Character.toUpperCase(first).toString() + s.substring(1)
    }

    @JvmStatic
    fun toLogTag(tag: String): String {
        val cdsTag = "Pi_"
        if (tag.length > 20) {
            return cdsTag + tag.substring(0, 19)
        }
        return cdsTag + tag
    }

    fun logVerbose(tag: String, vararg messages: Any) {
    }

    /**
     * makeLogTag, makeTag, createTag, getLogTag and logTag all return the same value as toLogTag.
     */
    fun makeLogTag(tag: String) = toLogTag(tag)

    fun makeTag(tag: String) = toLogTag(tag)

    fun createTag(tag: String) = toLogTag(tag)

    fun getLogTag(tag: String) = toLogTag(tag)

    fun logTag(tag: String) = toLogTag(tag)

    /**
     * Debug output, like the other levels here, is emitted only if Log.isLoggable allows that
     * level for the tag.
     */
    fun debug(tag: String, vararg messages: Any) = logIfLoggable(tag, Log.DEBUG, null, *messages)

    fun logDebug(tag: String, vararg messages: Any) = debug(tag, *messages)

    fun log(tag: String, vararg messages: Any) = debug(tag, *messages)

    fun info(tag: String, vararg messages: Any) = logInfo(tag, *messages)

    fun warn(tag: String, vararg messages: Any) = logWarning(tag, *messages)

    /**
     * This overload takes a Throwable and appends its stack trace; the vararg overload below does
     * not.
     */
    fun error(tag: String, message: String, tr: Throwable) = logErrorWithException(tr, tag, message)

    fun error(tag: String, vararg messages: Any) = logError(tag, *messages)

    fun logError(tr: Throwable, tag: String, vararg messages: Any) = logErrorWithException(tr, tag, *messages)

    /** Logs [tr] under [tag] and records it with the crash reporter. */
    fun logException(tag: String, message: String, tr: Throwable) {
        logErrorWithException(tr, tag, message)
        recordException(tr)
    }

    /**
     * Unlike the three-argument logException, this only records with Crashlytics and prints
     * nothing to logcat.
     */
    @JvmStatic
    fun logException(throwable: Throwable) = recordException(throwable)

    fun reportException(throwable: Throwable) = recordException(throwable)

    /**
     * These three all go through setCustomKey2, which stores the value as a string.
     */
    fun setCustomKey(value: Any?, key: String) = setCustomKey2(value, key)

    fun setCustomIntKey(value: Int, key: String) = setCustomKey2(value, key)

    fun logValue(value: Any?, key: String) = setCustomKey2(value, key)

    /** The message is only built when debug logging is on for the default tag. */
    fun logRaw(message: () -> String) {
        if (Log.isLoggable(LogConstants.defaultTag, Log.DEBUG)) {
            logRaw(Log.DEBUG, LogConstants.defaultTag, message())
        }
    }

    @JvmStatic
    fun logInfo(tag: String, vararg messages: Any) {
        logIfLoggable(tag, Log.INFO, null, *messages)
    }

    @JvmStatic
    fun logWarning(tag: String, vararg messages: Any) {
        logIfLoggable(tag, Log.WARN, null, *messages)
    }

    @JvmStatic
    fun logError(tag: String, vararg messages: Any) {
        logIfLoggable(tag, Log.ERROR, null, *messages)
    }

    fun logErrorWithException(tr: Throwable, tag: String, vararg messages: Any) {
        logIfLoggable(tag, Log.ERROR, tr, *messages)
    }

    fun logWarningWithException(tr: Throwable, tag: String, vararg messages: Any) {
        logIfLoggable(tag, Log.WARN, tr, *messages)
    }

    fun logIfLoggable(tag: String, logLevel: Int, tr: Throwable?, vararg messages: Any) {
        // Nothing is built when the level is off for the tag.
        if (Log.isLoggable(tag, logLevel)) {
            val logMessage: String
            // A lone message with no Throwable is used as is; otherwise the parts are joined with
            // no separator and the stack trace follows on a new line, e.g. ("play() :: ", 3) gives
            // "play() :: 3".
            if (tr == null && messages.size == 1) {
                logMessage = messages[0].toString()
            } else {
                val sb = StringBuilder()
                for (message in messages) {
                    sb.append(message)
                }

                if (tr != null) {
                    sb.append("\n")
                    sb.append(Log.getStackTraceString(tr))
                }
                logMessage = sb.toString()
            }
            // If logRaw throws, the line is still printed to logcat directly.
            try {
                logRaw(logLevel, tag, logMessage)
            } catch (t: Throwable) {
                t.printStackTrace()
                Log.println(logLevel, tag, logMessage)
            }
        }
    }

    @Suppress("SpellCheckingInspection")
    fun logRaw(logLevel: Int, tag: String, logMessage: String) {
        try {
            val logLevelChar: String
            // Maps the level to the letter logcat uses, with unknown levels becoming "NA"; e.g.
            // WARN with tag "Pi_X" and message "hi" gives "W/Pi_X: hi".
            when (logLevel) {
                Log.VERBOSE -> logLevelChar = "V"
                Log.DEBUG -> logLevelChar = "D"
                Log.INFO -> logLevelChar = "I"
                Log.WARN -> logLevelChar = "W"
                Log.ERROR -> logLevelChar = "E"
                Log.ASSERT -> logLevelChar = "A"
                else -> logLevelChar = "NA"
            }
            val log = "$logLevelChar/$tag: $logMessage"
            // Queue the line on the crash reporter's log, stamped with the time since it started
            FirebaseCrashlytics.getInstance().log(log)
            // If the Crashlytics call throws, the catch prints the same line, so logcat still gets
            // it.
            Log.println(logLevel, tag, logMessage)
        } catch (t: Throwable) {
            t.printStackTrace()
            Log.println(logLevel, tag, logMessage)
        }
    }

    @JvmStatic
    fun recordException(throwable: Throwable) {
        try {
            // Any exception from Crashlytics is printed and not passed on to the caller.
            FirebaseCrashlytics.getInstance()
                    .recordException(throwable)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    @JvmStatic
    fun setCustomKey2(value: Any?, key: String): Unit {
        try {
            // Int, Long, Double and Boolean are stored in their string form; other types and null
            // only log a warning and leave the key unset.
            when (value) {
                is Int -> FirebaseCrashlytics.getInstance()
                        .setCustomKey(key, value.toString())
                is Long -> FirebaseCrashlytics.getInstance()
                        .setCustomKey(key, value.toString())
                is Double -> FirebaseCrashlytics.getInstance()
                        .setCustomKey(key, value.toString())
                is Boolean -> FirebaseCrashlytics.getInstance()
                        .setCustomKey(key, value.toString())
                is String -> FirebaseCrashlytics.getInstance()
                        .setCustomKey(key, value)
                else -> LogHelper.logWarning(toLogTag("CrashReporter"), "setCustomKey() :: type of value is not supported")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun readLogcatDump(): StringBuilder {
        // Starts with a newline so the dump sits below the device header.
        val outLog = StringBuilder("\n")
        lineCount = 0
        var process: Process? = null
        try {
            // logcat -d dumps the current buffer and exits, so the read loop ends at the end of
            // the stream.
            process = Runtime.getRuntime().exec("logcat -d")
            val bufferedReader = BufferedReader(
                    InputStreamReader(process.inputStream))

            var line = bufferedReader.readLine()
            while (line != null) {
                if (lineCount > 20) {
                    outLog.append(formatLogLine(line, null))
                } else {
                    // Lines LogInfoStruct cannot parse are still kept and are right-aligned by
                    // formatLogLine.
                    val logInfoStruct = LogInfoStruct.parse(line)
                    if (logInfoStruct == null) {
                        outLog.append(formatLogLine(line, null))
                    } else {
                        // A process change writes the name with 100 spaces before and 50 after,
                        // then a blank line; this header is written even when the line itself is
                        // then filtered out.
                        if (lastProcessName != logInfoStruct.processName) {
                            outLog.append(String.format("%100s", ""))
                            outLog.append(logInfoStruct.processName)
                            outLog.append(String.format("%50s", ""))
                            outLog.append("\n\n")
                            lastProcessName = logInfoStruct.processName
                        }
                        // Lines with an ignored tag prefix or level V or D are dropped.
                        if (!isIgnoredLine(logInfoStruct)) {
                            outLog.append(formatLogLine(line, logInfoStruct))
                        }
                    }
                }
                line = bufferedReader.readLine()
            }
        } catch (e: OutOfMemoryError) {
            // ignore
        } catch (ignored: Exception) {
            // ignore
        } finally {
            try {
                process?.inputStream?.close()
            } catch (ignored: Exception) {
                // ignore
            }
            // destroy stops the logcat process even if the loop ended early.
            process?.destroy()
        }

        // After an OutOfMemoryError or any Exception, this holds whatever was read before it.
        return outLog
    }

    fun formatLogLine(logLine: String, entry: LogInfoStruct?): StringBuilder {
        val logInfo = StringBuilder()
        if (entry == null) {
            // Raw lines are right-aligned in 50 columns, with longer lines not cut, and followed
            // by a blank line; this path skips the trailing newline added at the end.
            return logInfo.append(String.format("%50s", logLine)).append("\n\n")
        } else {
            var t = entry.tag
            val tempT: String
            // A tag equal to the previous one prints as blanks in its 30-column slot, so a run of
            // one tag shows it only once.
            if (t == lastSourceTag) {
                tempT = ""
            } else {
                tempT = t
                lastSourceTag = tempT
            }
            t = tempT
            // Columns are the pid left-aligned in 5, the tag right-aligned in 30 and the level
            // right-aligned in 3.
            logInfo.append(String.format("%-5s", entry.pid))
            logInfo.append(String.format("%30s", t))
            logInfo.append(String.format("%3s", entry.level))

            var matches = false
            for (s in IGNORED_MESSAGES) {
                if (entry.message.contains(s)) {
                    matches = true
                    break
                }
            }
            if (matches) {
                val message = entry.message
                val messageBar = StringBuilder(" ")
                // 0..length+3 holds length + 4 values, so each bar matches "| message |": a
                // 6-character message gets 10 dashes above and below, with the lower lines
                // indented 45 spaces.
                val barLengthRange = 0..(message.length + 3)
                val messageBarLen1Line = barLengthRange.fold(StringBuilder(), { acc, _ -> acc.append("-") })
                messageBar.append(messageBarLen1Line).append("\n").append(String.format("%45s", ""))
                messageBar.append("| $message |").append("\n").append(String.format("%45s", ""))
                val messageBarLen2Line = barLengthRange.fold(StringBuilder(), { acc, _ -> acc.append("-") })
                messageBar.append(messageBarLen2Line).append("\n")
                logInfo.append(messageBar.toString())
            } else {
                // if it calls a listener then it mostly contains class name so that it doesn't print it in next log message
                val m = entry.message
                val cdsPrefix = "::"
                // Text before the first "::" is the prefix; when it equals the previous prefix it
                // is replaced by as many spaces, followed by ":: " and the rest.
                val index = m.indexOf(cdsPrefix)
                var msg = m
                if (index == -1) {
                    logInfo.append(msg)
                } else {
                    val prefix = m.substring(0, index)
                    val rest = m.substring(index + cdsPrefix.length)
                    if (lastMessagePrefix == prefix) {
                        msg = String.format("%" + prefix.length + "s", "") + ":: $rest"
                    } else {
                        lastMessagePrefix = prefix
                    }
                    logInfo.append(msg)
                }
            }
        }

        // Every parsed entry, boxed or not, ends with one more newline.
        logInfo.append("\n")

        return logInfo
    }

    @Suppress("SpellCheckingInspection")
    fun isIgnoredLine(entry: LogInfoStruct): Boolean {
        val tag = entry.tag
        val level = entry.level
        for (str in IGNORED_TAGS) {
            if (tag.startsWith(str)) {
                return true
            }
        }
        // Verbose and debug lines are dropped whatever their tag.
        return level == "V" || level == "D"
    }

    @Suppress("SpellCheckingInspection")
    fun buildDeviceInfo(context: Context): String {
        val logInfo = StringBuffer("Device : ")
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        var builtModelString = capitalize(model)
        // The check is case-sensitive: when the model already starts with the manufacturer, only
        // the capitalized model is shown; otherwise the capitalized manufacturer, a space and the
        // unchanged model are shown.
        if (model.startsWith(manufacturer)) {
            logInfo.append(builtModelString)
        } else {
            builtModelString = capitalize(manufacturer).plus(" ").plus(model)
            logInfo.append(builtModelString)
        }

        logInfo.append("\nOS Version : ")
        logInfo.append(Build.VERSION.RELEASE)
        logInfo.append("(")
        logInfo.append(Build.VERSION.SDK_INT.toString())
        logInfo.append(")\n")

        try {
            val cdsPackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            logInfo.append("App Version : ")
            logInfo.append(cdsPackageInfo.versionName)
            logInfo.append("(")
            // API 28 and up report the long version code; older releases use the int versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                logInfo.append(cdsPackageInfo.longVersionCode.toString())
            } else {
                logInfo.append(cdsPackageInfo.versionCode)
            }
            logInfo.append(")")
            logInfo.append("\n")
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        val country = getCountryCode(context)

        // The country line is left out when no code was found.
        if (country != null && country.isNotEmpty()) {
            logInfo.append("Country Code: ").append(
                    country
                            .uppercase(
                                    Locale.getDefault()))
                    .append("\n")
        }

        logInfo.append("Locale : ")
        logInfo.append(Locale.getDefault().toString()).append("\n")

        var installTime = -1L
        try {
            // If the package lookup fails, installTime stays -1 and the install date line is
            // omitted.
            installTime = context.packageManager.getPackageInfo(context.packageName, android.content.pm.PackageManager.GET_PERMISSIONS).firstInstallTime
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }


        if (installTime != -1L) {
            // Formatted as dd/MM/yyyy in the device's default time zone.
            val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.US)
            sdf.timeZone = TimeZone.getDefault()
            logInfo.append("Install Date : ").append(sdf.format(Date(installTime))).append("\n")
        }

        logInfo.append("ID : ").append(deviceId).append("\n")

        return logInfo.toString()
    }

    fun getCountryCode(context: Context): String? {
        var countryCode: String? = null

        // Any exception here is ignored, leaving null or a code already found.
        try {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).apply {
                // The SIM country wins when it is exactly two letters; it is uppercased with
                // Locale.US.
                this.simCountryIso?.run {
                    if (this.length == 2) {
                        countryCode = this.uppercase(Locale.US)
                    }
                }

                // Returns from getCountryCode itself as soon as the SIM has given a code.
                countryCode?.run { return countryCode }

                // The network country is only tried on non-CDMA phones, and only two-letter values
                // are kept.
                if (this.phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
                    this.networkCountryIso?.run {
                        if (this.length == 2) {
                            countryCode = this.uppercase(Locale.US)
                        }
                    }
                }
            }
        } catch (ignored: Exception) {
            //ignore
        }
        return countryCode
    }

}

/**
 * Top-level shortcuts that forward to the LogHelper methods of the same names.
 */
fun String.toLogTag(): String = LogHelper.toLogTag(this)

fun logInfo(tag: String, vararg messages: Any) = LogHelper.logInfo(tag, *messages)

fun logWarning(tag: String, vararg messages: Any) = LogHelper.logWarning(tag, *messages)

fun logError(tag: String, vararg messages: Any) = LogHelper.logError(tag, *messages)
