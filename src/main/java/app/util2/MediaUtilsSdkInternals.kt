package app.util2

// The decompiled library internals that stood in MediaUtils.kt (Gson's record helper, media3's
// segment table, Room's SQLite wrapper, session-token and Kotlin char helpers), moved out verbatim
// so its activity-result handler builds; the real packages hold them. upsertVideoInfo extends
// SharedUtilities, which stays out; its upsert stands in VideoInfoDao.upsertVideoInfo.

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.os.SystemClock
import android.provider.MediaStore
import android.support.v4.media.session.b_2
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.versionedparcelable.ParcelImpl
import app.ads.AdNetwork
import app.device.AndroidVersion
import app.drag.DeleteHelper
import app.entity.VideoInfoEntity
import app.geometry.PackedVector
import app.input.PointerData
import app.player.SegmentConsumer
import app.reflect.ReflectCache
import app.session.SessionToken
import app.sqlite.DatabaseWrapper
import app.sqlite.WrapperHolder
import app.support.SharedUtilities
import app.sweep.SweepResult
import app.sweep.SweepStatus
import app.timeline.SeekPosition
import app.timeline.Segment
import app.timeline.SegmentTable
import com.bumptech.glide.d_2
import pi.logger.LogHelper
import java.io.IOException
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.util.Locale
import kotlin.math.abs

public abstract class MediaUtils {
	public abstract fun accessorFor(field: Field, type: Class<*>): Method

	public abstract fun constructorFor(type: Class<*>): Constructor<*>

	public abstract fun componentNames(type: Class<*>): Array<String>

	public abstract fun isSupported(type: Class<*>): Boolean
}

public fun SegmentTable.emitRangesBetween(
	seekPosition: SeekPosition,
	consumer: SegmentConsumer
) {
	val end = seekPosition.timeUs
	// -9223372036854775807L marks an unset time
	val startIndex = if (end == -9223372036854775807L) {
		0
	} else {
		// A miss (-1) means end lies past every start, so only the tail-end pieces remain. If the
		// previous segment starts exactly at end, step back so that segment is included.
		var i = indexOf(end)
		if (i == -1) i = size()
		if (i > 0 && startOf(i - 1) == end) i - 1 else i
	}

	var emittedPartialStart = false

	if (end != -9223372036854775807L && startIndex < size()) {
		val cells = itemsAt(end)
		val nextStart = startOf(startIndex)
		// Emits the piece from the seek time to the next boundary, e.g. seek 150 and next start
		// 200 give length 50, but only if cells are present at the seek time.
		if (cells.isNotEmpty() && seekPosition.timeUs < nextStart) {
			emittedPartialStart = true
			consumer.accept(Segment(cells, seekPosition.timeUs, nextStart - seekPosition.timeUs))
		}
	}

	for (i in startIndex until size()) {
		emitSegment(i, consumer)
	}

	if (seekPosition.backward) {
		// The segment before startIndex holds end, so it is left out of the wrap and closed at end
		// below. With starts 100 and 200 and end 150, the last segment runs from 100 with length
		// 50.
		val backwardEnd = if (emittedPartialStart) startIndex - 1 else startIndex
		for (i in 0 until backwardEnd) {
			emitSegment(i, consumer)
		}
		if (emittedPartialStart) {
			consumer.accept(
				Segment(
					itemsAt(end),
					startOf(backwardEnd),
					end - startOf(backwardEnd)
				)
			)
		}
	}
}

public fun SegmentTable.emitSegment(index: Int, consumer: SegmentConsumer) {
	val start = startOf(index)
	val cells = itemsAt(start)
	if (cells.isNotEmpty()) {
		// The last start has no following start to bound it, so it must carry no cells.
		if (index == size() - 1) throw IllegalStateException()
		val duration = startOf(index + 1) - startOf(index)
		// Zero-length segments are skipped.
		if (duration > 0L) consumer.accept(Segment(cells, start, duration))
	}
}

public fun SharedUtilities.upsertVideoInfo(
	videoInfoEntity: VideoInfoEntity
) {
	val entity = this.findVideoInfo(
		videoInfoEntity.key, videoInfoEntity.subKey, videoInfoEntity.id
	)
	val database = primary
	//existing value present
	if (entity != null) {
		// Only state is taken from the argument; every other stored field keeps its existing
		// value.
		entity.state = videoInfoEntity.state

		database.assertNotSuspendingTransaction()
		database.beginTransaction()
		try {
			val statement = tertiary.acquire()
			try {
				tertiary.bind(statement, entity)
				statement.executeUpdateDelete()
			} finally {
				tertiary.release(statement)
			}
			// If binding or execution throws, this is skipped and endTransaction rolls back.
			database.setTransactionSuccessful()
		} finally {
			database.endTransaction()
		}
		return
	}
	database.assertNotSuspendingTransaction()
	database.beginTransaction()
	try {
		val statement = secondary.acquire()
		try {
			secondary.bind(statement, videoInfoEntity)
			statement.executeInsert()
		} finally {
			secondary.release(statement)
		}
		database.setTransactionSuccessful()
	} finally {
		database.endTransaction()
	}
}

public fun packRange(start: Int, end: Int): Long {
	require(start >= 0) { "start cannot be negative. [start: ${start}, end: $end]" }
	require(end >= 0) { "end cannot be negative. [start: ${start}, end: $end]" }
	// Start fills the high 32 bits and end the low 32, e.g. (1, 2) gives 0x0000000100000002.
	// Negative values are rejected because a negative start would set the sign bit.
	return (start.toLong() shl 32) or (end.toLong() and 0xFFFFFFFFL)
}

public fun Char.isBlankChar(): Boolean = Character.isWhitespace(this) || Character.isSpaceChar(this)

public fun SweepStatus.countEnabled(): SweepResult {
	// One timestamp is used for every check so that all positions are judged at the same instant.
	val now = SystemClock.elapsedRealtime()
	val state: SweepStatus = this
	var enabled = 0
	val total = state.length()

	repeat(total) {
		if (state.isEnabledAt(it, now)) enabled++
	}

	return SweepResult(1, 0, total, enabled)
}


public fun DatabaseWrapper.dropFtsSyncTriggers() {
	val existingTriggers = buildList<String> {
		// Names are collected and the cursor closed before any DROP runs.
		query("SELECT name FROM sqlite_master WHERE type = 'trigger'").use {
			while (it.moveToNext()) {
				val item = it.getString(0)
				add(item)
			}
		}
	}
	existingTriggers.forEach { trigger ->
		if (trigger.startsWith("room_fts_content_sync_")) {
			execute("DROP TRIGGER IF EXISTS $trigger")
		}
	}
}

public fun WrapperHolder.getDatabaseWrapper(database: SQLiteDatabase): DatabaseWrapper {
	val cachedWrapper: DatabaseWrapper? = wrapper
	// The cache is replaced whenever a different database is passed.
	if (cachedWrapper == null || cachedWrapper.database != database) {
		val newWrapper = DatabaseWrapper(database)
		wrapper = newWrapper
		return newWrapper
	}
	return cachedWrapper
}

public fun closeQuietly(closeable: AdNetwork?) {
	try {
		// Only IOException is swallowed; other exceptions propagate.
		closeable?.close()
	} catch (_: IOException) {
	}
}

public val Bundle.tokenFromBundle: SessionToken?
	get() {
		try {
			var ret: SessionToken? = null
			val bundle = getParcelable<Parcelable>("android.support.v4.media.session.SESSION_TOKEN2") as Bundle?
			if (bundle != null) {
				// ParcelImpl must be resolvable when the nested bundle is unparcelled.
				bundle.classLoader = MediaUtils::class.java.getClassLoader()
				when (val parcelable =
					bundle.getParcelable<Parcelable?>("a")) {
					is ParcelImpl -> {
						ret = parcelable.getVersionedParcel<SessionToken>()
					}

					else -> {
						throw IllegalArgumentException("Invalid parcel")
					}
				}
			}
			// Null when no nested token bundle is present; a wrong parcel type ends up as null
			// through the catch.
			return ret
		} catch (e: RuntimeException) {
			// Failure when applying parcel.
		}
		return null
	}

public fun addSuppressedSafely(receiver: Throwable, exception: Throwable) {
	// Throwable rejects suppressing itself.
	if (receiver !== exception) {
		// Below SDK 19 addSuppressed is reached through the cached reflective method
		val sdkVersion = AndroidVersion.sdkInt
		if (sdkVersion != null && sdkVersion < 19) {
			ReflectCache.addSuppressed?.invoke(receiver, exception)
		} else {
			receiver.addSuppressed(exception)
		}
	}
}

public val Uri?.isMediaStoreUri: Boolean
	get() = (this != null && this.scheme == ContentResolver.SCHEME_CONTENT && MediaStore.AUTHORITY == this.authority)

public val ArrayList<PointerData>.isSpreadOut: Boolean
	get() {
		// Fewer than two pointers always count as spread out.
		if (size >= 2) {
			val values: List<PackedVector>
			if (size == 0 || size == 1) {
				values = emptyList()
			} else {
				val result: ArrayList<PackedVector> = ArrayList<PackedVector>()
				values = result
				var previous: PointerData = get(0)
				for (i in 1..lastIndex) {
					val target = get(i)
					// Consecutive pointer distances are summed per axis.
					val subtractedX = abs(PackedVector.unpackX(previous.position.packedValue) - PackedVector.unpackX(target.position.packedValue))
					val subtractedY = abs(PackedVector.unpackY(previous.position.packedValue) - PackedVector.unpackY(target.position.packedValue))

					result.add(PackedVector(d_2.b(subtractedX, subtractedY)))
					previous = target
				}
			}

			val packedValue = if (values.size == 1) values.first().packed else values.reduce(PackedVector::add).packed

			// spread out when the summed vertical distance stays below the horizontal one
			if (!(PackedVector.unpackY(packedValue) < PackedVector.unpackX(packedValue))) {
				return false
			}
		}
		return true
	}

public fun Char.capitalizeChar(locale: Locale): String {
	val uppercase = uppercase(locale)
	if (uppercase.length > 1) {
		if (this == '\u0149') {  // avoid titlecase conversion for this special case
			return uppercase
		}

		// titlecase only first chars
		return uppercase[0] + uppercase.substring(1).lowercase(Locale.ROOT)
	} else {
		// If the locale gives the default uppercase, the titlecase form is used instead, e.g. 'ǆ'
		// gives 'ǅ'. A locale-specific result such as Turkish 'i' to 'İ' is kept.
		return if (uppercase == this.uppercase()) titlecaseChar().toString() else uppercase
	}
}

public fun Char.charsEqual(char: Char, ignoreCase: Boolean): Boolean = when {
	this == char -> true
	!ignoreCase -> false
	else -> {
		val thisUpper = uppercaseChar()
		val otherUpper = char.uppercaseChar()
		// Some characters match only after lowercasing their uppercase forms.
		thisUpper == otherUpper || thisUpper.lowercaseChar() == otherUpper.lowercaseChar()
	}
}

public fun Int.checkRadix() {
	// 36 is the ten digits plus the 26 letters.
	require(this in 2..36) { "radix $this was not in valid range ${2..36}" }
}
