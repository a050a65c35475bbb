package app.video.ui

// The decompiled library internals that stood in VideoPlayerHelpers.kt (Compose drag-and-drop and
// text-style defaults, Kotlin's appendElement and lazy factories, Room's placeholder builder, Firebase
// library-version components, WorkManager's generational id and enqueue, a GMS enum lookup), moved out
// verbatim so its store screen and player intent build; the real packages hold them. getVideoRecords,
// toVideoEntry and recordPlayback are Room DAO bodies for a VideoRecordDaoImpl and VideoEntry that no
// file has; nothing calls them, and the video_records DAO stands as app/records/dao/VideoRecordDao.

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.text.TextUtils
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draganddrop.DragAndDropModifierNode
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.node.requireLayoutNode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.DefaultBackgroundColor
import androidx.compose.ui.text.DefaultColor
import androidx.compose.ui.text.DefaultFontSize
import androidx.compose.ui.text.DefaultLetterSpacing
import androidx.compose.ui.text.DefaultLineHeight
import androidx.compose.ui.text.ParagraphStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontSynthesis
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.Hyphens
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextForegroundStyle
import androidx.compose.ui.text.style.TextGeometricTransform
import androidx.compose.ui.text.style.TextIndent
import androidx.compose.ui.text.style.TextMotion
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isUnspecified
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.work.Logger
import androidx.work.WorkRequest
import androidx.work.impl.WorkContinuationImpl
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkGenerationalId
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.EnqueueRunnable
import com.google.firebase.components.Component
import com.google.firebase.components.Dependency
import com.google.firebase.platforminfo.LibraryVersion
import com.google.firebase.platforminfo.LibraryVersionComponent
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity
import components.InfoSection
import dao.VideoRecordDaoImpl
import entity.VideoRecord
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import model.VideoEntry
import state.StoreState
import state.StoreStateError
import state.StoreStateLoading
import state.StoreStateSuccess
import app.model.MediaItem as VideoItem
import utils.createPlaybackWindow
import widgets.BottomActions
import java.util.Collections
import kotlin.properties.ReadOnlyProperty

/**
 * Returns false for a detached node, or for one whose layout coordinates are detached, instead of
 * measuring stale bounds.
 */
fun DragAndDropModifierNode.isPositionInside(position: Offset): Boolean {
    if (!node.isAttached) return false

    val coordinates = requireLayoutNode().coordinates
    if (!coordinates.isAttached) return false

    val size = coordinates.size
    val topLeft = coordinates.localToRoot(Offset.Zero)
    val right = topLeft.x + size.width
    val bottom = topLeft.y + size.height
    // Both edges are inclusive and compared in root coordinates. With a top-left of (10, 20) and a
    // size of 100x50, x must fall in 10..110 and y in 20..70.
    return position.x in topLeft.x..right && position.y in topLeft.y..bottom
}

/**
 * A non-null keyMapping takes precedence over every type check. Without one, a null obj is
 * appended through the CharSequence overload, which StringBuilder writes as "null".
 */
fun StringBuilder.appendValue(obj: Any?, keyMapping: ((Any?) -> CharSequence)?) {
    if (keyMapping != null) {
        append(keyMapping(obj))
        return
    }

    when (obj) {
        null, is CharSequence -> append(obj as CharSequence?)
        is Char -> append(obj)
        else -> append(obj.toString())
    }
}

/**
 * Writes comma-separated SQL placeholders with no trailing comma. A count of 3 gives "?,?,?", and
 * a count of 0 or less appends nothing.
 */
fun StringBuilder.appendPlaceholders(count: Int) {
    repeat(count) { i ->
        append("?")
        if (i < count - 1) append(",")
    }
}

/**
 * The LibraryVersion is built once, and every resolution of this component returns that same
 * instance. Set-multibinding lets many such components contribute to one Set<LibraryVersion>.
 */
fun createLibraryVersionComponent(name: String, version: String): Component<LibraryVersion> {
    val libraryVersion = LibraryVersion.create(name, version)
    return Component.intoSetBuilder(LibraryVersion::class.java)
        .factory { libraryVersion }
        .build()
}

/**
 * Ids equal to -1 are dropped before the SQL is built, so the placeholder count always equals the
 * number of bound values. For ids [4, -1, 9] the query becomes "select * from video_records where
 * id in (?,?)" with 4 and 9 bound.
 */
fun VideoRecordDaoImpl.getVideoRecords(list: List<*>): ArrayList<VideoRecord> {
    val ids = lookupIds(list).toMutableList()
    // -1 marks entries without a stored id
    ids.removeAll(Collections.singleton(-1L))

    val builder = StringBuilder()
    builder.append("select * from video_records where id in (")
    val size = ids.size
    builder.appendPlaceholders(size)
    val query = RoomSQLiteQuery.acquire(builder.append(")").toString(), size)
    // SQLite bind positions start at 1, not 0.
    var argIndex = 1
    for (id in ids) {
        if (id == null) {
            query.bindNull(argIndex)
        } else {
            query.bindLong(argIndex, id)
        }
        argIndex++
    }

    // Room raises an error if this blocking query runs inside a suspending transaction.
    db.assertNotSuspendingTransaction()
    val cursor = db.query(query)
    try {
        val idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id")
        val titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title")
        val fileSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_size")
        val durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration")
        val lastPlayedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_played")
        val timesPlayedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "times_played")
        val subtitlePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "subtitle_path")
        val selectedAudioIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "selected_audio_id")
        // The cursor's row count is used as the initial capacity, so the list does not have to
        // grow while rows are read.
        val records = ArrayList<VideoRecord>(cursor.count)
        while (cursor.moveToNext()) {
            val id = cursor.getLong(idIndex)
            val title = if (cursor.isNull(titleIndex)) null else cursor.getString(titleIndex)
            val fileSize = cursor.getLong(fileSizeIndex)
            val duration = cursor.getLong(durationIndex)
            val lastPlayed = cursor.getLong(lastPlayedIndex)
            val timesPlayed = cursor.getInt(timesPlayedIndex)
            val subtitlePath = if (cursor.isNull(subtitlePathIndex)) null else cursor.getString(subtitlePathIndex)
            val selectedAudioId = cursor.getInt(selectedAudioIdIndex)
            records.add(
                VideoRecord(timesPlayed, title, subtitlePath, selectedAudioId, id, fileSize, duration, lastPlayed)
            )
        }
        return records
    } finally {
        cursor.close()
        query.release()
    }
}

/**
 * Context is declared as a required dependency, so the container supplies it before the extractor
 * runs. The version is read when the factory is invoked, not when the component is built.
 */
fun createContextLibraryVersionComponent(
    name: String,
    extractor: LibraryVersionComponent.VersionExtractor<Context>
): Component<LibraryVersion> {
    return Component.intoSetBuilder(LibraryVersion::class.java)
        .add(Dependency.required(Context::class.java))
        .factory { container ->
            LibraryVersion.create(name, extractor.extract(container.get(Context::class.java)))
        }
        .build()
}

/**
 * The id together with the generation, so different generations of the same work are told apart.
 */
fun WorkSpec.toGenerationalId(): WorkGenerationalId = WorkGenerationalId(id, generation)

/**
 * The mode chooses the locking behaviour. createSynchronizedLazy uses the default lazy, which is
 * synchronized.
 */
fun <T> createLazy(mode: LazyThreadSafetyMode, initializer: () -> T): Lazy<T> = when (mode) {
    LazyThreadSafetyMode.SYNCHRONIZED -> createSynchronizedLazy(initializer)
    LazyThreadSafetyMode.PUBLICATION -> lazy(LazyThreadSafetyMode.PUBLICATION, initializer)
    LazyThreadSafetyMode.NONE -> lazy(LazyThreadSafetyMode.NONE, initializer)
}

fun <T> createSynchronizedLazy(initializer: () -> T): Lazy<T> = lazy(initializer)

/**
 * No migrations are run. With a SupervisorJob, a failure in one child coroutine does not cancel
 * the whole IO scope.
 */
fun createPreferencesDataStore(
    name: String,
    corruptionHandler: ReplaceFileCorruptionHandler<Preferences>?
): ReadOnlyProperty<Context, DataStore<Preferences>> =
    preferencesDataStore(
        name = name,
        corruptionHandler = corruptionHandler,
        produceMigrations = { listOf() },
        scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    )

/**
 * Replaces every unspecified or null field with a concrete default, so the returned style can be
 * used without further null or Unspecified checks. The platform style and line height style are
 * passed through as they are.
 */
fun resolveTextStyleDefaults(style: TextStyle, direction: LayoutDirection): TextStyle {
    val spanStyle = style.spanStyle
    val resolvedSpanStyle = SpanStyle(
        textForegroundStyle = spanStyle.textForegroundStyle.takeOrElse { TextForegroundStyle.from(DefaultColor) },
        fontSize = if (spanStyle.fontSize.isUnspecified) DefaultFontSize else spanStyle.fontSize,
        fontWeight = spanStyle.fontWeight ?: FontWeight.Normal,
        fontStyle = FontStyle(spanStyle.fontStyle?.value ?: FontStyle.Normal.value),
        fontSynthesis = FontSynthesis(spanStyle.fontSynthesis?.value ?: FontSynthesis.All.value),
        fontFamily = spanStyle.fontFamily ?: FontFamily.Default,
        fontFeatureSettings = spanStyle.fontFeatureSettings ?: "",
        letterSpacing = if (spanStyle.letterSpacing.isUnspecified) DefaultLetterSpacing else spanStyle.letterSpacing,
        baselineShift = BaselineShift(spanStyle.baselineShift?.multiplier ?: 0f),
        textGeometricTransform = spanStyle.textGeometricTransform ?: TextGeometricTransform.None,
        localeList = spanStyle.localeList ?: LocaleList.current,
        background = if (spanStyle.background == Color.Unspecified) DefaultBackgroundColor else spanStyle.background,
        textDecoration = spanStyle.textDecoration ?: TextDecoration.None,
        shadow = spanStyle.shadow ?: Shadow.None,
        drawStyle = spanStyle.drawStyle ?: Fill
    )

    val paragraphStyle = style.paragraphStyle
    // Content becomes ContentOrLtr or ContentOrRtl according to the layout direction, so text with
    // no strong directional characters still gets a direction. Unspecified takes the layout
    // direction as is.
    val textDirection = when (paragraphStyle.textDirection) {
        TextDirection.Content -> when (direction) {
            LayoutDirection.Ltr -> TextDirection.ContentOrLtr
            LayoutDirection.Rtl -> TextDirection.ContentOrRtl
        }

        TextDirection.Unspecified -> when (direction) {
            LayoutDirection.Ltr -> TextDirection.Ltr
            LayoutDirection.Rtl -> TextDirection.Rtl
        }

        else -> paragraphStyle.textDirection
    }
    val resolvedParagraphStyle = ParagraphStyle(
        textAlign = if (paragraphStyle.textAlign == TextAlign.Unspecified) TextAlign.Start else paragraphStyle.textAlign,
        textDirection = textDirection,
        lineHeight = if (paragraphStyle.lineHeight.isUnspecified) DefaultLineHeight else paragraphStyle.lineHeight,
        textIndent = paragraphStyle.textIndent ?: TextIndent.None,
        platformStyle = paragraphStyle.platformStyle,
        lineHeightStyle = paragraphStyle.lineHeightStyle,
        lineBreak = if (paragraphStyle.lineBreak == LineBreak.Unspecified) LineBreak.Simple else paragraphStyle.lineBreak,
        hyphens = if (paragraphStyle.hyphens == Hyphens.Unspecified) Hyphens.None else paragraphStyle.hyphens,
        textMotion = paragraphStyle.textMotion ?: TextMotion.Static
    )

    return TextStyle(resolvedSpanStyle, resolvedParagraphStyle, style.platformStyle)
}

fun VideoItem.toVideoEntry(): VideoEntry = VideoEntry(id, duration, fileSize, title, path)

/**
 * A matching row is updated first, and a new row is inserted only when the update touched zero
 * rows. Each step runs in its own transaction.
 */
fun VideoRecordDaoImpl.recordPlayback(entry: VideoEntry) {
    val now = System.currentTimeMillis()
    db.assertNotSuspendingTransaction()
    val statement = updateStatement.acquire()
    statement.bindLong(1, now)
    val title = entry.title
    if (title == null) {
        statement.bindNull(2)
    } else {
        statement.bindString(2, title)
    }
    val fileSize = entry.fileSize
    statement.bindLong(3, fileSize)
    val duration = entry.duration
    statement.bindLong(4, duration)
    val updatedRows = try {
        db.beginTransaction()
        try {
            val rows = statement.executeUpdateDelete()
            db.setTransactionSuccessful()
            rows
        } finally {
            db.endTransaction()
        }
    } finally {
        // The update statement goes back to its pool whether or not the transaction succeeded.
        updateStatement.release(statement)
    }

    // No stored record matched, so insert a new one
    if (updatedRows == 0) {
        val lastPlayed = System.currentTimeMillis()
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            val insert = insertStatement.acquire()
            try {
                insert.bindLong(1, 0L)
                // The title read before the update is reused here, so the inserted row carries the
                // same title, size and duration the update tried to match.
                if (title == null) insert.bindNull(2) else insert.bindString(2, title)
                insert.bindLong(3, fileSize)
                insert.bindLong(4, duration)
                insert.bindLong(5, lastPlayed)
                insert.bindLong(6, 1)
                insert.bindString(7, "")
                insert.bindLong(8, 99)
                insert.executeInsert()
            } finally {
                // The insert statement is released inside the transaction, before it is committed
                // or rolled back.
                insertStatement.release(insert)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}

/**
 * Maps index 0..5 to type 1..6, so index 3 gives 4. Any other index, negative or 6 and above,
 * falls back to 1.
 */
fun typeForIndex(index: Int): Int {
    val types = intArrayOf(1, 2, 3, 4, 5, 6)
    for (type in types) {
        if (type - 1 == index) {
            return type
        }
    }
    return 1
}

abstract class WorkScheduler {
    fun enqueue(request: WorkRequest) {
        val requests = Collections.singletonList(request)
        // enqueue only works when the concrete instance is a WorkManagerImpl. Otherwise the cast
        // throws ClassCastException.
        val workManager = this as WorkManagerImpl
        if (requests.isEmpty()) {
            throw IllegalArgumentException("enqueue needs at least one WorkRequest.")
        }
        val continuation = WorkContinuationImpl(workManager, requests)
        // Work that is already enqueued is not submitted again. Only a warning listing its ids is
        // logged.
        if (!continuation.isEnqueued) {
            workManager.workTaskExecutor.executeOnTaskThread(EnqueueRunnable(continuation))
        } else {
            Logger.get().warning(
                WorkContinuationImpl.TAG,
                "Already enqueued work ids (" + TextUtils.join(", ", continuation.ids) + ")"
            )
        }
    }
}