/*
 * Implements many callback interfaces, most with empty or pass-through bodies, around four pieces
 * of real logic. e builds a settings object from JSON, filling defaults for missing fields. g
 * collapses repeated cycles of stack frames. deleteEmojis removes text around a collapsed cursor,
 * widened to whole EmojiSpan ranges, inside a batch edit, and parseType maps a string onto
 * ProductType; these share no state, and the companion functions need no instance.
 */
package app.report

import G1.z0
import android.text.Editable
import android.text.Selection
import androidx.emoji2.text.EmojiSpan
import app.billing.result.ProductType
import com.google.android.gms.internal.stats.zze
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import j2.D_2
import l2.G
import l2.g_2
import l2.p_2
import l2.z_2
import l6.c_2
import o.v_2
import org.json.JSONObject
import r6.b_2

class CrashlyticsHelper : zze, D_2, Continuation<Any?, Any?>, g_2, p_2, c_2, v_2, p4.a_2,
    b_2, s6.a_2 {

    override fun then(task: Task<Any?>): Any? {
        return null
    }

    /**
     * Builds a new empty list on each call, so no caller shares another's additions.
     */
    override fun l(): Any? {
        return ArrayList<Any?>()
    }

    override fun a() { }

    override fun k() { }

    override fun r() { }

    override fun b(): String? {
        return null
    }

    override fun u() { }

    override fun x(menu: o.k_2?): Boolean {
        return false
    }

    override fun c(menu: o.k_2?, flag: Boolean) { }

    override fun j(item: z0?) { }

    override fun w() { }

    override fun d(time: Long): Long {
        return time
    }

    override fun e(helper: CrashlyticsHelper?, json: JSONObject): r6.a_2 {
        // Each field falls back to its default when absent, for example cache_duration 3600
        // seconds and an upload rate of 10.0 per minute.
        val optInt = json.optInt("settings_version", 0)
        val cacheDuration = json.optInt("cache_duration", 3600)
        val onDemandUploadRatePerMinute =
            json.optDouble("on_demand_upload_rate_per_minute", 10.0)
        val onDemandBackoffBase =
            json.optDouble("on_demand_backoff_base", 1.2)
        val backoffStepSeconds =
            json.optInt("on_demand_backoff_step_duration_seconds", 60)
        // Without a session object, the limit is read from an empty JSONObject, which yields the
        // same default of 8.
        val eventLimits = if (json.has("session")) {
            val sessionLimits = json.getJSONObject("session")
            val maxCustomExceptionEvents = sessionLimits.optInt("max_custom_exception_events", 8)
            K1.m_2(maxCustomExceptionEvents)
        } else {
            val maxCustomExceptionEvents = JSONObject().optInt("max_custom_exception_events", 8)
            K1.m_2(maxCustomExceptionEvents)
        }
        // Unlike the other fields, features is required: getJSONObject throws JSONException when
        // the key is absent, so the whole parse fails.
        val features = json.getJSONObject("features")
        val collectReports = features.optBoolean("collect_reports", true)
        val collectAnrs = features.optBoolean("collect_anrs", false)
        val collectBuildIds = features.optBoolean("collect_build_ids", false)
        val featureFlags = F2.f_2(collectReports, collectAnrs, collectBuildIds)
        val expiresAt = if (json.has("expires_at")) {
            json.optLong("expires_at")
        } else {
            // Widening to Long before multiplying keeps large cache durations from overflowing
            // Int; with the default 3600, the settings expire 3,600,000 ms from now.
            System.currentTimeMillis() + (cacheDuration.toLong() * 1000)
        }
        return r6.a_2(
            expiresAt,
            eventLimits,
            featureFlags,
            onDemandUploadRatePerMinute,
            onDemandBackoffBase,
            backoffStepSeconds
        )
    }

    // Collapses repeated cycles of frames, keeping a limited number of repeats
    override fun g(stack: Array<StackTraceElement?>): Array<StackTraceElement?> {
        // Each element's last seen index is kept in lastIndex. When an element recurs, the gap
        // since its last sighting becomes a candidate cycle length, which is checked against the
        // frames that follow.
        val input = stack
        val repeatLimit = 10
        val lastIndex = HashMap<StackTraceElement?, Int>()
        val trimmed = arrayOfNulls<StackTraceElement>(input.size)
        var repeatCount = 1
        var writeIdx = 0
        var i = 0
        while (i < input.size) {
            val element = input[i]
            val previous = lastIndex[element]
            var next = i
            var repeated = false
            if (previous != null) {
                val cycleLength = i - previous
                // A candidate cycle only counts if a full copy fits before the end of the array.
                if (i + cycleLength <= input.size) {
                    var matched = true
                    for (j in 0 until cycleLength) {
                        if (input[previous + j] != input[i + j]) {
                            matched = false
                            break
                        }
                    }
                    if (matched) {
                        // Every non-repeated frame resets repeatCount to 1, so at most 9 repeats
                        // are copied after the first pass, giving 10 occurrences of a cycle in
                        // all. Later repeats are still consumed but not copied.
                        if (repeatCount < repeatLimit) {
                            System.arraycopy(input, i, trimmed, writeIdx, cycleLength)
                            writeIdx += cycleLength
                            repeatCount++
                        }
                        // Example: for A B A B A B C, at i=2 A was last seen at 0, so cycle A B
                        // matches input 2..3 and is copied. next=3 moves i to 4, where the same
                        // check matches again, and all 7 frames are kept since the limit is not
                        // reached.
                        next = cycleLength - 1 + i
                        repeated = true
                    }
                }
            }
            if (!repeated) {
                trimmed[writeIdx] = input[i]
                writeIdx++
                repeatCount = 1
            }
            // Only the first frame of a matched cycle has its index updated here; the frames
            // skipped over keep their older indices.
            lastIndex[element] = i
            i = next + 1
        }
        val result = arrayOfNulls<StackTraceElement>(writeIdx)
        System.arraycopy(trimmed, 0, result, 0, writeIdx)
        // The original array is returned when nothing was dropped, and a trimmed copy otherwise.
        return if (writeIdx < input.size) result else input
    }

    override fun f(key: String?, value: Long) { }

    override fun t(map: z_2?) { }

    override fun y(id: Int, type: Int): G {
        val track = l2.m_2()
        return track
    }

    companion object {
        // Deletes text around the cursor, widening the range to cover whole emoji spans
        @JvmStatic
        fun deleteEmojis(
            connection: y1.b_2?,
            editable: Editable?,
            beforeLength: Int,
            oldText: Int,
            text: Boolean
        ): Boolean {
            // A null editable, negative lengths, or a cursor that is missing or spans a selection
            // all leave the text untouched and return false.
            if (editable != null && beforeLength >= 0 && oldText >= 0) {
                val selectionStart = Selection.getSelectionStart(editable)
                val selectionEnd = Selection.getSelectionEnd(editable)
                if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                    var start: Int
                    var end: Int
                    // With text true, the lengths count code points, so a surrogate pair is
                    // stepped over as one unit; otherwise they are char offsets clamped to the
                    // text.
                    if (text) {
                        // Steps back over beforeLength code points
                        var remaining = Math.max(beforeLength, 0)
                        val length1 = editable.length
                        start = run backward@{
                            if (selectionStart >= 0 && length1 >= selectionStart && remaining >= 0) {
                                var index = selectionStart
                                var expectHighSurrogate = false
                                while (true) {
                                    if (remaining == 0) return@backward index
                                    index--
                                    if (index < 0) {
                                        // Running off the start stops at 0, except in the middle
                                        // of a pair, where the text is malformed and -1 is
                                        // returned.
                                        if (expectHighSurrogate) return@backward -1
                                        return@backward 0
                                    }
                                    // Example: in a😀 with the cursor at 3 and beforeLength 1,
                                    // index 2 is a low surrogate and index 1 its high surrogate,
                                    // so start becomes 1.
                                    val charAt = editable[index]
                                    if (expectHighSurrogate) {
                                        if (!Character.isHighSurrogate(charAt)) return@backward -1
                                        remaining--
                                        expectHighSurrogate = false
                                        continue
                                    }
                                    if (!Character.isSurrogate(charAt)) {
                                        remaining--
                                        continue
                                    }
                                    // A high surrogate met with no pending low half is unpaired,
                                    // so the walk gives up.
                                    if (Character.isHighSurrogate(charAt)) return@backward -1
                                    expectHighSurrogate = true
                                }
                            }
                            -1
                        }
                        // Steps forward over oldText code points
                        var remainingAfter = Math.max(oldText, 0)
                        val textLength = editable.length
                        end = run forward@{
                            if (selectionEnd >= 0 && textLength >= selectionEnd && remainingAfter >= 0) {
                                var index = selectionEnd
                                var expectLowSurrogate = false
                                while (true) {
                                    if (remainingAfter == 0) return@forward index
                                    // Reaching the end clamps to textLength unless a high
                                    // surrogate is still waiting for its low half.
                                    if (index >= textLength) {
                                        if (expectLowSurrogate) return@forward -1
                                        return@forward textLength
                                    }
                                    val charAt = editable[index]
                                    if (expectLowSurrogate) {
                                        if (!Character.isLowSurrogate(charAt)) return@forward -1
                                        remainingAfter--
                                        index++
                                        expectLowSurrogate = false
                                        continue
                                    }
                                    if (!Character.isSurrogate(charAt)) {
                                        remainingAfter--
                                        index++
                                        continue
                                    }
                                    if (Character.isLowSurrogate(charAt)) return@forward -1
                                    index++
                                    expectLowSurrogate = true
                                }
                            }
                            -1
                        }
                        // A malformed surrogate on either side aborts without deleting anything.
                        if (start == -1 || end == -1) {
                            return false
                        }
                    } else {
                        start = Math.max(selectionStart - beforeLength, 0)
                        end = Math.min(selectionEnd + oldText, editable.length)
                    }
                    // Any EmojiSpan overlapping the range pulls start and end out to its own
                    // bounds, so a partly covered emoji is deleted whole.
                    val spans = editable.getSpans(start, end, EmojiSpan::class.java)
                    if (spans != null && spans.size > 0) {
                        for (span in spans) {
                            val spanStart = editable.getSpanStart(span)
                            val spanEnd = editable.getSpanEnd(span)
                            start = Math.min(spanStart, start)
                            end = Math.max(spanEnd, end)
                        }
                        val deleteStart = Math.max(start, 0)
                        val deleteEnd = Math.min(end, editable.length)
                        connection!!.beginBatchEdit()
                        editable.delete(deleteStart, deleteEnd)
                        connection.endBatchEdit()
                        return true
                    }
                }
            }
            // False is also returned when the range touches no EmojiSpan, in which case nothing is
            // deleted here.
            return false
        }

        @JvmStatic
        fun parseType(value: String): ProductType {
            // Scans ProductType values in declaration order and stops at the first whose value
            // equals the string.
            var match: ProductType? = null
            val types = ProductType.values()
            var i = 0
            while (true) {
                if (i >= types.size) {
                    break
                }
                val current = types[i]
                if (current.value == value) {
                    match = current
                    break
                }
                i++
            }
            // A string that matches no entry falls back to INAPP instead of failing.
            return if (match == null) ProductType.INAPP else match
        }
    }

}
