/*
 * Each interface method picks its body by kind and casts the three captured fields. The
 * event-store path runs in steps. execute logs the event and passes a new kind-1 instance to the
 * store's inTransaction, whose compute body writes the context, event, chunk and metadata rows.
 * execute then schedules the backend. compute kind 2 reads stored events back and rebuilds chunked
 * payloads. The default compute turns dropped-event rows and database figures into ClientMetrics.
 * The remote-config bodies compare and store fetched config, publish rollouts and open the update
 * connection, and apply posts media-session work to the session's handler.
 */
package app.tasks;

// The SDK kinds of TaggedCallback.java (Firebase transport's event store, Remote Config, media3
// session, AppLovin, Smaato), moved out verbatim so its app kind, Home's consent-info success
// listener (kind 6), builds; the real packages hold them.

import media.TimelineCallback;
import media.VolumeEvent;
import media.StorageEnvironment;

import persistence.EventStoreListener;
import persistence.EventStoreDatabase;
import persistence.StoreConfig;
import persistence.StoredEvent;

import app.player.DispatchRunnable;
import player.PlayerDispatch;
import player.PlayerListener;
import player.PlayerCallback;

import ads.ConsentDismissedListener;
import ads.ConsentListener;
import ads.ConsentManager;

import collect.ListBuilder;
import collect.ListHolder;
import collect.Lists;

import session.MediaSession;
import session.PlaybackState;
import session.Counter;
import session.Listener;
import session.Controller;
import session.Source;
import session.Loader;
import session.Track;
import session.Item;
import session.Record;

import futures.Promise;
import futures.PromiseFunction;
import futures.SettablePromise;

import placement.AdPlacement;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.impl.l2_2;
import com.applovin.impl.n8_2;
import com.applovin.impl.n_2;
import com.applovin.impl.p_2;
import com.applovin.impl.t2_2;
import com.applovin.impl.u2_2;
import com.applovin.impl.u4_2;
import com.applovin.sdk.AppLovinPostbackListener;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigClientException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;
import com.lantarix.pivideoplayer.ads.AppOpenAdHelper;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.Either;
import com.smaato.sdk.video.ad.VideoAdViewFactory;
import com.smaato.sdk.video.fi.NonNullConsumer;
import com.smaato.sdk.video.vast.buildlight.VastTreeBuilder;
import com.smaato.sdk.video.vast.model.VastScenario;
import com.smaato.sdk.video.vast.parser.ParseResult;
import com.smaato.sdk.video.vast.vastplayer.VastVideoPlayerCreator;

import adslot.AttributionRecord;
import adslot.AdSlot;

import requests.ConfigSource;
import requests.RequestConfig;
import requests.RequestConfigFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import transport.BackendContext;
import transport.EventPayload;
import transport.EventRecord;

import activation.RolloutFetcher;
import activation.RolloutListener;
import binding.AboutDialogBinding;
import codec.Encoding;
import configfetch.RemoteConfigClient;
import configfetch.RemoteConfigResult;
import diagnostics.DiagnosticsCallback;
import dispatch.ExecutorTask;
import installations.AuthToken;
import app.executors.PromptFocusUtils;
import metrics.ClientMetrics;
import metrics.DropReason;
import metrics.DroppedEvent;
import metrics.DroppedEventGroup;
import metrics.GlobalMetrics;
import metrics.StorageMetrics;
import metrics.TimeWindow;
import priority.PriorityMapper;
import billing.PurchaseRecordRepository;
import app.dispatch2.CallbackDelegate;
import rolloutsstate.RolloutsState;
import app.tasks.TaskRunnable;
import state.ConfigHolder;
import synchronization.MetricsSource;
import com.lantarix.pivideoplayer.helpers.AppExecutors;
import pi.logger.LogHelper;

/**
 * One class stands in for many callback interfaces. Each instance holds a kind and three captured
 * objects. What target, primary and secondary must hold depends on the kind and on which interface
 * method is called. A mismatch surfaces as a ClassCastException at call time.
 */
public final class TaggedCallbackSdkInternals implements MetricsSource, EventStoreListener, Continuation, ConsentInformation.OnConsentInfoUpdateSuccessListener, OnSuccessListener, PlayerCallback, Listener, PromiseFunction, u4_2.b_2, u2_2.a_2, UserMessagingPlatform.OnConsentFormLoadFailureListener, NonNullConsumer, PlayerListener, RequestConfigFactory {
    // Selects which of the shared callback bodies runs
    public final int kind;
    /**
     * Types of these three fields vary per kind. See the casts in each method.
     */
    public final Object secondary;
    /**
     * Second captured object. In compute kinds 1 and 2 it is the BackendContext, and in the
     * default compute body it is the HashMap that collects dropped events by transport name.
     */
    public final Object primary;
    /**
     * First captured object and the receiver most bodies act on: the event store database in
     * compute, the media session in apply, the fetcher or client in then, and the scheduler in
     * execute.
     */
    public final Object target;

    /**
     * Argument order differs from the general constructor: the second argument goes to secondary
     * and the BackendContext to primary. This matches compute kind 1, which reads secondary as the
     * EventRecord and primary as the BackendContext.
     */
    public TaggedCallbackSdkInternals(EventStoreDatabase eventStoreDatabase, Object value, BackendContext backendContext, int kind) {
        this.kind = kind;
        this.target = eventStoreDatabase;
        this.secondary = value;
        this.primary = backendContext;
    }

    /**
     * Stores each argument in the field of the same name. The kind-1 constructor above differs
     * only in the order of its arguments.
     */
    public TaggedCallbackSdkInternals(Object target, Object primary, Object secondary, int kind) {
        this.kind = kind;
        this.target = target;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Builds one RequestConfig per slot of the storage environment and pairs slot index with
     * values[index]. With length 2 and values {5, 7}, it gives index 0 with 5 and index 1 with 7,
     * and each shares i, the ConfigSource in target and the two strings in primary and secondary.
     * values must be at least as long as storageEnvironment.length, or the loop throws
     * ArrayIndexOutOfBoundsException. With length 0, nothing is cast and an empty list is built.
     */
    @Override
    public ListHolder create(int i, StorageEnvironment storageEnvironment, int[] values) {
        ListBuilder builder = Lists.builder();
        for (int index = 0; index < storageEnvironment.length; index++) {
            int value = values[index];
            String first = (String) this.primary;
            String second = (String) this.secondary;
            ConfigSource configSource = (ConfigSource) this.target;
            builder.add(new RequestConfig(i, storageEnvironment, index, configSource, value, first, second));
        }
        return builder.build();
    }

    /**
     * Kind 13 forwards to p_2.a with the captured primary and secondary. Every other kind forwards
     * to q_2.a with primary cast to a List. Both pass item and outcome through unchanged.
     */
    @Override
    public void a(l2_2 item, t2_2 outcome) {
        switch (this.kind) {
            case 13:
                p_2.a((p_2) this.target, (com.applovin.impl.sdk.l_2) this.primary, (n_2) this.secondary, item, outcome);
                return;
            default:
                com.applovin.impl.q_2.a((com.applovin.impl.q_2) this.target, (List) this.primary, (com.applovin.impl.sdk.l_2) this.secondary, item, outcome);
                return;
        }
    }

    /**
     * Forwards to n8_2.d whatever the kind. The two values are cast to String, so any other type
     * fails the cast.
     */
    @Override
    public void a(boolean flag, Object firstValue, Object secondValue) {
        n8_2.d((n8_2) this.target, (AppLovinPostbackListener) this.primary, (String) this.secondary, flag, (String) firstValue, (String) secondValue);
    }

    /**
     * The argument's type depends on kind: an Either for 17 and the default, an AdSlot for 18, and
     * a ParseResult for 20. Kinds 17, 20 and the default hand everything to a static helper of the
     * captured target, while kind 18 binds the slot itself.
     */
    @Override
    public void accept(Object value) {
        switch (this.kind) {
            case 17:
                Either either = (Either) value;
                VideoAdViewFactory.a((VideoAdViewFactory) this.target, (VideoAdViewFactory.VideoPlayerListener) this.primary, (VastScenario) this.secondary, either);
                return;
            case 18:
                AdSlot adSlot = (AdSlot) value;
                // The index is read from the ConfigHolder when the callback runs, not when it was
                // created.
                int index = ((ConfigHolder) this.target).index;
                AdPlacement adPlacement = (AdPlacement) this.secondary;
                adSlot.bind(index, (AttributionRecord) this.primary, adPlacement);
                return;
            case 20:
                ParseResult parseResult = (ParseResult) value;
                VastTreeBuilder.b((VastTreeBuilder) this.target, (NonNullConsumer) this.primary, (Logger) this.secondary, parseResult);
                return;
            default:
                Either either2 = (Either) value;
                VastVideoPlayerCreator.a((VastVideoPlayerCreator) this.target, (Logger) this.primary, (NonNullConsumer) this.secondary, either2);
                return;
        }
    }

    /**
     * Both kinds wrap their work in a TaskRunnable bound to the session and the Track in primary.
     * Each hands it, with a new SettablePromise and a Counter starting at 0, to a DispatchRunnable
     * passed to PlayerDispatch.postOrRun on the session's handler. The same promise is returned to
     * the caller.
     */
    @Override
    public Promise apply(Object value) {
        Object primaryValue = this.primary;
        Object secondaryValue = this.secondary;
        Object targetValue = this.target;
        switch (this.kind) {
            case 10: {
                // Kind 10 takes an Item and pairs it with the Source in secondary in an inner
                // DispatchRunnable of kind 11, which the TaskRunnable then wraps.
                Item item = (Item) value;
                MediaSession session = (MediaSession) targetValue;
                Handler handler = session.handler;
                DispatchRunnable dispatchRunnable = new DispatchRunnable(session, (Source) secondaryValue, item, 11);
                TaskRunnable taskRunnable = new TaskRunnable(session, (Track) primaryValue, dispatchRunnable);
                Counter counter = new Counter(0);
                String name = PlayerDispatch.NAME;
                SettablePromise promise = new SettablePromise();
                PlayerDispatch.postOrRun(handler, new DispatchRunnable(promise, taskRunnable, counter));
                return promise;
            }
            default: {
                // The default kind takes a List and builds a TrackListTask from the session, the
                // Loader in secondary, the track and that list.
                List list = (List) value;
                MediaSession session = (MediaSession) targetValue;
                Handler handler = session.handler;
                Track track = (Track) primaryValue;
                TrackListTask trackListTask = new TrackListTask(session, (Loader) secondaryValue, track, list, 8);
                TaskRunnable taskRunnable = new TaskRunnable(session, track, trackListTask);
                Counter counter = new Counter(0);
                String name = PlayerDispatch.NAME;
                SettablePromise promise = new SettablePromise();
                PlayerDispatch.postOrRun(handler, new DispatchRunnable(promise, taskRunnable, counter));
                return promise;
            }
        }
    }

    /**
     * The value is a SQLiteDatabase for kind 1 and a Cursor otherwise. Kind 1 returns the new
     * event row id, or -1 when the store is full. Kind 2 appends to the list in secondary and
     * returns null. The default returns a ClientMetrics.
     */
    @Override
    public Object compute(Object value) {
        // Kept in a local because kind 1 records drops under it and the default body maps stored
        // code 2 to it.
        DropReason cacheFull = DropReason.CACHE_FULL;
        Object secondaryValue = this.secondary;
        Object primaryValue = this.primary;
        Object targetValue = this.target;
        switch (this.kind) {
            case 1: {
                SQLiteDatabase sQLiteDatabase = (SQLiteDatabase) value;
                EventStoreDatabase eventStoreDatabase = (EventStoreDatabase) targetValue;
                // Database size is page_size × page_count, e.g. 4096 × 250 = 1,024,000 bytes. At
                // or above maxStorageSize the event is not written, one CACHE_FULL drop is
                // recorded for its transport name, and -1 is returned instead of a row id.
                long pageCount = eventStoreDatabase.getDb().compileStatement("PRAGMA page_count").simpleQueryForLong();
                long size = eventStoreDatabase.getDb().compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount;
                // The same StoreConfig supplies the size limit here and maxBlobSize for the
                // payload split below.
                StoreConfig config = eventStoreDatabase.config;
                long maxStorageSize = config.maxStorageSize;
                EventRecord eventRecord = (EventRecord) secondaryValue;
                String str = eventRecord.transportName;
                Long result;
                if (size >= maxStorageSize) {
                    eventStoreDatabase.recordLogEventDropped(1L, cacheFull, str);
                    result = -1L;
                } else {
                    BackendContext backendContext = (BackendContext) primaryValue;
                    // The transport_contexts row is reused when one already exists for this
                    // backend context. Otherwise a row is inserted with next_request_ms 0 and,
                    // only when extras are present, extras in Base64 with flag 0 (default
                    // encoding).
                    Long existingId = EventStoreDatabase.getTransportContextId(sQLiteDatabase, backendContext);
                    long longValue;
                    if (existingId != null) {
                        longValue = existingId;
                    } else {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("backend_name", backendContext.backendName);
                        // The priority is stored as the integer from PriorityMapper.toValue, not
                        // as the enum itself.
                        contentValues.put("priority", Integer.valueOf(PriorityMapper.toValue(backendContext.priority)));
                        contentValues.put("next_request_ms", Integer.valueOf(0));
                        byte[] extras = backendContext.extras;
                        if (extras != null) {
                            contentValues.put("extras", Base64.encodeToString(extras, 0));
                        }
                        // The row id returned by insert becomes the context_id of the event row
                        // below.
                        longValue = sQLiteDatabase.insert("transport_contexts", null, contentValues);
                    }
                    EventPayload eventPayload = eventRecord.payload;
                    byte[] bytes = eventPayload.bytes;
                    int maxBlobSize = config.maxBlobSize;
                    // A payload is stored inline when its length is at most maxBlobSize. Otherwise
                    // the payload column gets an empty array and the bytes go to event_payloads
                    // under the new event id.
                    boolean z2 = bytes.length <= maxBlobSize;
                    ContentValues contentValues2 = new ContentValues();
                    contentValues2.put("context_id", Long.valueOf(longValue));
                    contentValues2.put("transport_name", str);
                    contentValues2.put("timestamp_ms", Long.valueOf(eventRecord.timestampMs));
                    contentValues2.put("uptime_ms", Long.valueOf(eventRecord.uptimeMs));
                    // The encoding is stored by its name, and kind 2 turns that name back into an
                    // Encoding.
                    contentValues2.put("payload_encoding", eventPayload.encoding.name);
                    contentValues2.put("code", eventRecord.code);
                    contentValues2.put("num_attempts", Integer.valueOf(0));
                    contentValues2.put("inline", Boolean.valueOf(z2));
                    contentValues2.put("payload", z2 ? bytes : new byte[0]);
                    long insert = sQLiteDatabase.insert("events", null, contentValues2);
                    if (!z2) {
                        // Payloads larger than the inline limit are split into numbered chunks
                        int ceil = (int) Math.ceil((double) bytes.length / maxBlobSize);
                        for (int i = 1; i <= ceil; i++) {
                            // Chunk i covers bytes (i-1)*maxBlobSize up to min(i*maxBlobSize,
                            // length). With maxBlobSize 1000 and 2300 bytes, ceil gives 3, so the
                            // chunks cover 0 to 1000, 1000 to 2000 and 2000 to 2300, and the last
                            // one holds 300 bytes.
                            byte[] copyOfRange = Arrays.copyOfRange(bytes, (i - 1) * maxBlobSize, Math.min(i * maxBlobSize, bytes.length));
                            ContentValues contentValues3 = new ContentValues();
                            contentValues3.put("event_id", Long.valueOf(insert));
                            // sequence_num starts at 1, and kind 2 reads the chunks back ordered
                            // by this column, so this numbering sets the order in which they are
                            // joined.
                            contentValues3.put("sequence_num", Integer.valueOf(i));
                            contentValues3.put("bytes", copyOfRange);
                            sQLiteDatabase.insert("event_payloads", null, contentValues3);
                        }
                    }
                    // Each metadata entry gets its own event_metadata row, keyed by the id of the
                    // event row just inserted.
                    for (Iterator iterator = Collections.unmodifiableMap(eventRecord.metadata).entrySet().iterator(); iterator.hasNext();) {
                        // Keys and values are cast to String, so a metadata entry of another type
                        // fails with ClassCastException after the event row has been inserted.
                        Map.Entry entry = (Map.Entry) iterator.next();
                        ContentValues contentValues4 = new ContentValues();
                        contentValues4.put("event_id", Long.valueOf(insert));
                        contentValues4.put("name", (String) entry.getKey());
                        contentValues4.put("value", (String) entry.getValue());
                        sQLiteDatabase.insert("event_metadata", null, contentValues4);
                    }
                    // This is the events row id, the same key the chunk and metadata rows were
                    // written under.
                    result = insert;
                }
                return result;
            }
            case 2: {
                Cursor cursor = (Cursor) value;
                EventStoreDatabase eventStoreDatabase = (EventStoreDatabase) targetValue;
                // Columns are read by position: 0 id, 1 transport name, 2 and 3 longs, 4 encoding
                // name, 5 inline blob, 6 nullable int code, 7 inline flag. The query that feeds
                // this cursor must keep that order.
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    // Column 7 is read as an int, and any nonzero value counts as inline, which
                    // matches the Boolean that kind 1 stores.
                    boolean z3 = cursor.getInt(7) != 0;
                    // A PurchaseRecordRepository is used as the event builder. first holds the
                    // transport name, second the code, third the payload, fourth and fifth columns
                    // 2 and 3, and sixth an empty HashMap, and build() turns them into the
                    // EventRecord.
                    PurchaseRecordRepository purchaseRecordRepository = new PurchaseRecordRepository();
                    purchaseRecordRepository.sixth = new HashMap();
                    String string = cursor.getString(1);
                    // A null transport name aborts the whole read with NullPointerException.
                    // Events already appended to the caller's list stay there.
                    if (string == null) {
                        throw new NullPointerException("Null transportName");
                    }
                    purchaseRecordRepository.first = string;
                    purchaseRecordRepository.fourth = cursor.getLong(2);
                    purchaseRecordRepository.fifth = cursor.getLong(3);
                    if (z3) {
                        String string2 = cursor.getString(4);
                        // A null stored encoding falls back to DEFAULT_ENCODING.
                        Encoding encoding = string2 == null ? EventStoreDatabase.DEFAULT_ENCODING : new Encoding(string2);
                        byte[] blob = cursor.getBlob(5);
                        purchaseRecordRepository.third = new EventPayload(encoding, blob);
                    } else {
                        String string3 = cursor.getString(4);
                        Encoding encoding2 = string3 == null ? EventStoreDatabase.DEFAULT_ENCODING : new Encoding(string3);
                        // Chunked payloads are rebuilt in two passes: sum the chunk lengths, then
                        // copy each chunk in. Chunks of 1000, 1000 and 500 give a 2500-byte array
                        // filled at offsets 0, 1000 and 2000. With no chunk rows the payload is an
                        // empty array. The chunk cursor is closed even if reading fails.
                        Cursor query = eventStoreDatabase.getDb().query("event_payloads", new String[]{"bytes"}, "event_id = ?", new String[]{String.valueOf(id)}, null, null, "sequence_num");
                        byte[] joined;
                        try {
                            ArrayList arrayList = new ArrayList();
                            int total = 0;
                            while (query.moveToNext()) {
                                byte[] blob2 = query.getBlob(0);
                                arrayList.add(blob2);
                                total += blob2.length;
                            }
                            joined = new byte[total];
                            int offset = 0;
                            for (int i = 0; i < arrayList.size(); i++) {
                                byte[] chunk = (byte[]) arrayList.get(i);
                                System.arraycopy(chunk, 0, joined, offset, chunk.length);
                                offset += chunk.length;
                            }
                        } finally {
                            query.close();
                        }
                        purchaseRecordRepository.third = new EventPayload(encoding2, joined);
                    }
                    // The code field is left unset when column 6 is NULL.
                    if (!cursor.isNull(6)) {
                        purchaseRecordRepository.second = Integer.valueOf(cursor.getInt(6));
                    }
                    EventRecord eventRecord = purchaseRecordRepository.build();
                    // Each event is wrapped with its row id and the BackendContext in primary, so
                    // every event read in one call shares that context.
                    BackendContext backendContext = (BackendContext) primaryValue;
                    ((ArrayList) secondaryValue).add(new StoredEvent(id, backendContext, eventRecord));
                }
                // Results reach the caller only through the list in secondary.
                return null;
            }
            default: {
                Cursor cursor = (Cursor) value;
                EventStoreDatabase eventStoreDatabase = (EventStoreDatabase) targetValue;
                // The rows are read by position as transport name, numeric reason code and count.
                HashMap map = (HashMap) primaryValue;
                while (cursor.moveToNext()) {
                    String string = cursor.getString(0);
                    int reasonCode = cursor.getInt(1);
                    // These numbers are the stored reason codes, and changing the mapping changes
                    // how existing rows are read. Code 0 and any code outside 1..6 become
                    // REASON_UNKNOWN. Only the out-of-range codes are logged.
                    DropReason dropReason = DropReason.REASON_UNKNOWN;
                    if (reasonCode != 0) {
                        if (reasonCode == 1) {
                            dropReason = DropReason.MESSAGE_TOO_OLD;
                        } else if (reasonCode == 2) {
                            dropReason = cacheFull;
                        } else if (reasonCode == 3) {
                            dropReason = DropReason.PAYLOAD_TOO_BIG;
                        } else if (reasonCode == 4) {
                            dropReason = DropReason.MAX_RETRIES_REACHED;
                        } else if (reasonCode == 5) {
                            dropReason = DropReason.INVALID_PAYLOD;
                        } else if (reasonCode == 6) {
                            dropReason = DropReason.SERVER_ERROR;
                        } else {
                            PromptFocusUtils.debug("SQLiteEventStore", reasonCode, "%n is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN");
                        }
                    }
                    long count = cursor.getLong(2);
                    // All rows for the same transport name collect into one list, one DroppedEvent
                    // per row.
                    if (!map.containsKey(string)) {
                        map.put(string, new ArrayList());
                    }
                    ((List) map.get(string)).add(new DroppedEvent(count, dropReason));
                }
                // The AboutDialogBinding in secondary serves as a four-slot holder. Its second
                // slot must already be an ArrayList, and the groups are appended to it.
                AboutDialogBinding aboutDialogBinding = (AboutDialogBinding) secondaryValue;
                // One group is built per transport name. HashMap iteration means the group order
                // is not defined.
                for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    int marker = DroppedEventGroup.MARKER;
                    new ArrayList();
                    String key = (String) entry.getKey();
                    // Each group gets an unmodifiable view of its list rather than the list
                    // itself.
                    List list = Collections.unmodifiableList((List) entry.getValue());
                    DroppedEventGroup droppedEventGroup = new DroppedEventGroup(key, list);
                    ((ArrayList) aboutDialogBinding.second).add(droppedEventGroup);
                }
                // The clock is read before the transaction opens, so the end of the window is
                // fixed at this moment.
                long now = eventStoreDatabase.clock.getTime();
                SQLiteDatabase database = eventStoreDatabase.getDb();
                // The metrics window runs from the stored last_metrics_upload_ms to the current
                // clock time. That read happens inside a transaction.
                database.beginTransaction();
                TimeWindow timeWindow;
                try {
                    Cursor lastUpload = database.rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1", new String[0]);
                    try {
                        lastUpload.moveToNext();
                        long start = lastUpload.getLong(0);
                        timeWindow = new TimeWindow(start, now);
                    } finally {
                        lastUpload.close();
                    }
                    // This is marked successful only after the cursor is closed. An exception
                    // skips it, and endTransaction then rolls back.
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                aboutDialogBinding.first = timeWindow;
                // Reports the current database size, computed as in kind 1, against the limit in
                // StoreConfig.DEFAULT.
                long pageCount = eventStoreDatabase.getDb().compileStatement("PRAGMA page_count").simpleQueryForLong();
                long size = eventStoreDatabase.getDb().compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount;
                long maxStorageSize = StoreConfig.DEFAULT.maxStorageSize;
                StorageMetrics storageMetrics = new StorageMetrics(size, maxStorageSize);
                aboutDialogBinding.third = new GlobalMetrics(storageMetrics);
                // The namespace is taken from the supplier each time metrics are built.
                aboutDialogBinding.fourth = (String) eventStoreDatabase.namespaceSupplier.get();
                // Binding fields first through fourth are set just above as window, groups, global
                // metrics and namespace. They must all be set before this line.
                return new ClientMetrics((TimeWindow) aboutDialogBinding.first, Collections.unmodifiableList((ArrayList) aboutDialogBinding.second), (GlobalMetrics) aboutDialogBinding.third, (String) aboutDialogBinding.fourth);
            }
        }
    }

    /**
     * The workScheduler of the scheduler in target is cast to the event store. primary and
     * secondary hold the BackendContext and the EventRecord, in the order of the general
     * constructor. The value returned by inTransaction is not used, and null is always returned.
     */
    @Override
    public Object execute() {
        EventScheduler eventScheduler = (EventScheduler) this.target;
        EventStoreDatabase eventStoreDatabase = (EventStoreDatabase) eventScheduler.workScheduler;
        BackendContext backendContext = (BackendContext) this.primary;
        EventRecord eventRecord = (EventRecord) this.secondary;
        String tag = PromptFocusUtils.tagFor("SQLiteEventStore");
        // Level 3 is Log.DEBUG. The message is only built when that level is loggable for the tag.
        if (Log.isLoggable(tag, 3)) {
            Log.d(tag, "Storing event with priority=" + backendContext.priority + ", name=" + eventRecord.transportName + " for destination " + backendContext.backendName);
        }
        eventStoreDatabase.inTransaction(new TaggedCallbackSdkInternals(eventStoreDatabase, eventRecord, backendContext, 1));
        // Scheduling is requested after inTransaction returns normally. It also runs when kind 1
        // stored nothing because the store was full, since that case returns -1 without throwing.
        eventScheduler.eventStore.schedule(backendContext, 1, false);
        return null;
    }

    /**
     * Hands the track to the controller's callbacks with null as the second argument, followed by
     * the captured PlaybackState and Bundle.
     */
    @Override
    public void onTrack(Track track) {
        ((Controller) this.target).callbacks.dispatch(track, null, (PlaybackState) this.primary, (Bundle) this.secondary);
    }

    /**
     * Reads the event from the Record state in each captured repository's first slot and reports
     * both to the callback that is passed in, with the Integer in secondary. target gives the
     * first event and primary the second.
     */
    @Override
    public void invoke(Object value) {
        TimelineCallback timelineCallback = (TimelineCallback) value;
        VolumeEvent firstEvent = ((Record) ((PurchaseRecordRepository) this.target).first).state.event;
        VolumeEvent secondEvent = ((Record) ((PurchaseRecordRepository) this.primary).first).state.event;
        timelineCallback.onChange((Integer) this.secondary, firstEvent, secondEvent);
    }

    /**
     * Forwards the new FormError together with all three captured objects, including the FormError
     * held in secondary.
     */
    @Override
    public void onConsentFormLoadFailure(FormError formError) {
        com.applovin.impl.privacy.cmp.a_2.c((com.applovin.impl.privacy.cmp.a_2) this.target, (com.applovin.impl.privacy.cmp.a_2.a_3) this.primary, (FormError) this.secondary, formError);
    }

    /**
     * The switch has only a default branch, so every kind takes this path with the target, the
     * Activity in primary and secondary.
     */
    @Override
    public void onConsentInfoUpdateSuccess() {
        Object secondaryValue = this.secondary;
        Object primaryValue = this.primary;
        Object targetValue = this.target;
        switch (this.kind) {
            default:
                com.applovin.impl.privacy.cmp.a_2.b((com.applovin.impl.privacy.cmp.a_2) targetValue, (Activity) primaryValue, (com.applovin.impl.privacy.cmp.a_2.a_3) secondaryValue);
                return;
        }
    }

    /**
     * The value argument is ignored, and the result is read from the Task in primary. A non-null
     * RemoteConfigResult is parsed into a RolloutsState by the delegate in target.second and
     * delivered to the callback on the executor in target.third, while a null result does nothing.
     * A FirebaseRemoteConfigException thrown in the try is logged and swallowed, so listening goes
     * on.
     */
    @Override
    public void onSuccess(Object value) {
        Task task = (Task) this.primary;
        DiagnosticsCallback diagnosticsCallback = (DiagnosticsCallback) this.secondary;
        AboutDialogBinding aboutDialogBinding = (AboutDialogBinding) this.target;
        try {
            RemoteConfigResult remoteConfigResult = (RemoteConfigResult) task.getResult();
            if (remoteConfigResult != null) {
                RolloutsState parseRollouts = ((CallbackDelegate) aboutDialogBinding.second).parseRollouts(remoteConfigResult);
                ((Executor) aboutDialogBinding.third).execute(new ExecutorTask(diagnosticsCallback, parseRollouts, 0));
                return;
            }
        } catch (FirebaseRemoteConfigException e) {
            Log.w("FirebaseRemoteConfig", "Exception publishing RolloutsState to subscriber. Continuing to listen for changes.", e);
        }
    }

    /**
     * The Task argument is ignored, and both kinds decide from the two tasks captured in primary
     * and secondary.
     */
    @Override
    public Object then(Task task) {
        switch (this.kind) {
            case 4: {
                RolloutFetcher rolloutFetcher = (RolloutFetcher) this.target;
                Task firstTask = (Task) this.primary;
                Task resultTask;
                // Kind 4 yields FALSE when the first task failed or returned null. Otherwise it
                // updates the store with the fetched result and continues with a RolloutListener
                // on the fetcher's executor, and that continuation becomes the returned task.
                if (firstTask.isSuccessful() && firstTask.getResult() != null) {
                    RemoteConfigResult remoteConfigResult = (RemoteConfigResult) firstTask.getResult();
                    Task secondTask = (Task) this.secondary;
                    if (secondTask.isSuccessful()) {
                        RemoteConfigResult otherResult = (RemoteConfigResult) secondTask.getResult();
                        // Only a successful second task with equal content returns early. When the
                        // second task failed or gave null, the update still runs.
                        if (otherResult != null && remoteConfigResult.content.equals(otherResult.content)) {
                            return Tasks.forResult(Boolean.FALSE);
                        }
                    }
                    Task updateTask = rolloutFetcher.store.update(remoteConfigResult);
                    RolloutListener rolloutListener = new RolloutListener(rolloutFetcher);
                    resultTask = updateTask.continueWith(rolloutFetcher.executor, rolloutListener);
                } else {
                    resultTask = Tasks.forResult(Boolean.FALSE);
                }
                return resultTask;
            }
            default: {
                // The token task is checked before the ID task. Each failure becomes a failed task
                // wrapping the original exception, as does an IOException while opening. A
                // prepared connection is returned as a successful task.
                RemoteConfigClient remoteConfigClient = (RemoteConfigClient) this.target;
                Task tokenTask = (Task) this.primary;
                Task resultTask;
                if (!tokenTask.isSuccessful()) {
                    resultTask = Tasks.forException(new FirebaseRemoteConfigClientException("Firebase Installations failed to get installation auth token for config update listener connection.", tokenTask.getException()));
                } else {
                    Task idTask = (Task) this.secondary;
                    if (!idTask.isSuccessful()) {
                        resultTask = Tasks.forException(new FirebaseRemoteConfigClientException("Firebase Installations failed to get installation ID for config update listener connection.", idTask.getException()));
                    } else {
                        HttpURLConnection httpURLConnection;
                        try {
                            URL url;
                            try {
                                url = new URL(remoteConfigClient.formatUrl(remoteConfigClient.endpoint));
                            } catch (MalformedURLException e) {
                                Log.e("FirebaseRemoteConfig", "URL is malformed");
                                url = null;
                            }
                            httpURLConnection = (HttpURLConnection) url.openConnection();
                            String token = ((AuthToken) tokenTask.getResult()).token;
                            // prepareConnection receives the installation ID from the ID task and
                            // the token string taken from the token task's AuthToken.
                            remoteConfigClient.prepareConnection(httpURLConnection, (String) idTask.getResult(), token);
                        } catch (IOException e2) {
                            return Tasks.forException(new FirebaseRemoteConfigClientException("Failed to open HTTP stream connection", e2));
                        }
                        resultTask = Tasks.forResult(httpURLConnection);
                    }
                }
                return resultTask;
            }
        }
    }
}
