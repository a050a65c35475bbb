/*
 * Stand-in for Android's media provider (authority "media"), for hosts that have none (Robolectric).
 * Not part of the app: it answers the MediaStore video queries the app makes from rows kept in SQLite,
 * the way the device's provider does, with each video's thumbnail (opened as "image/*" or through the
 * thumbnails table) and the scanner and delete-request calls. Tests and the start command register it
 * under "media" and fill it with addVideo(...): a real file under the emulated external storage and its row.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaProvider extends ContentProvider {

    private static final String TABLE = "video";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                + " _display_name TEXT, mime_type TEXT, _size INTEGER, duration INTEGER, date_added INTEGER,"
                + " date_modified INTEGER, width INTEGER, height INTEGER, bucket_id INTEGER,"
                + " bucket_display_name TEXT, relative_path TEXT, volume_name TEXT,"
                + " is_pending INTEGER NOT NULL DEFAULT 0, is_trashed INTEGER NOT NULL DEFAULT 0)");
        // Robolectric's native graphics look up their JNI class references (java.nio buffers) on first use, and
        // abort the JVM when that first use is on a worker thread (a thumbnail decoded for Glide): a buffer copy
        // here, on the thread that registers the provider, makes the first use.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        return true;
    }

    /** content://media/<volume>/video/media[/<id>]; anything else is not served here. */
    private static String rowSelection(Uri uri, String selection) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3 || !"video".equals(segments.get(1)) || !"media".equals(segments.get(2))) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        String where = selection;
        if (segments.size() > 3) {
            where = and(where, "_id=" + Long.parseLong(segments.get(3)));
        }
        return where;
    }

    private static String and(String a, String b) {
        if (a == null || a.isEmpty()) return b;
        if (b == null || b.isEmpty()) return a;
        return "(" + a + ") AND (" + b + ")";
    }

    /** MATCH_EXCLUDE (the default) hides the rows, MATCH_INCLUDE shows them too, MATCH_ONLY shows only them. */
    private static String match(String column, int mode) {
        if (mode == MediaStore.MATCH_INCLUDE) return null;
        if (mode == MediaStore.MATCH_ONLY) return column + "=1";
        return column + "=0";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return query(uri, projection, selection, selectionArgs, sortOrder, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder,
            CancellationSignal cancellationSignal) {
        Bundle args = new Bundle();
        args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
        args.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
        args.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
        return query(uri, projection, args, cancellationSignal);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal cancellationSignal) {
        Bundle args = queryArgs != null ? queryArgs : Bundle.EMPTY;
        if (uri.getPathSegments().size() == 3 && "thumbnails".equals(uri.getLastPathSegment())) {
            return thumbnails(projection, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                    args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS));
        }
        String where = rowSelection(uri, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION));
        where = and(where, match("is_pending", args.getInt(MediaStore.QUERY_ARG_MATCH_PENDING, MediaStore.MATCH_EXCLUDE)));
        where = and(where, match("is_trashed", args.getInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_EXCLUDE)));
        String limit = args.containsKey(ContentResolver.QUERY_ARG_LIMIT)
                ? String.valueOf(args.getInt(ContentResolver.QUERY_ARG_LIMIT)) : null;
        Cursor cursor = db.query(false, TABLE, projection, where,
                args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), null, null,
                args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER), limit, cancellationSignal);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * The thumbnails table (content://media/<volume>/video/thumbnails): a MINI_KIND row for each video, whose _data
     * is the file of its thumbnail, made for the rows asked for.
     */
    private Cursor thumbnails(String[] projection, String selection, String[] selectionArgs) {
        String table = "(SELECT _id, _id AS video_id, 1 AS kind, ? || _id || '.png' AS _data FROM " + TABLE + ")";
        List<String> args = new ArrayList<>();
        args.add(getContext().getCacheDir() + "/thumbnails/");
        if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        String[] bound = args.toArray(new String[0]);
        try (Cursor rows = db.query(table, new String[] {"video_id"}, selection, bound, null, null, null)) {
            while (rows.moveToNext()) thumbnail(rows.getLong(0));
        }
        return db.query(table, projection, selection, bound, null, null, null);
    }

    /**
     * A small PNG image of video row [id], made once as the device's provider makes its thumbnails: a frame of
     * the file where the host can decode one, else a plain block. Null when there is no such row.
     */
    private File thumbnail(long id) {
        File file = new File(getContext().getCacheDir(), "thumbnails/" + id + ".png");
        if (file.length() > 0) return file;
        String path;
        try (Cursor row = db.query(TABLE, new String[] {"_data"}, "_id=?", new String[] {String.valueOf(id)}, null, null, null)) {
            if (!row.moveToFirst()) return null;
            path = row.getString(0);
        }
        Bitmap image = null;
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(path);
            image = retriever.getFrameAtTime();
        } catch (RuntimeException | IOException e) {
            // No decoder for this file on this host.
        }
        if (image == null) {
            image = Bitmap.createBitmap(96, 54, Bitmap.Config.ARGB_8888);
            image.eraseColor(Color.DKGRAY);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    /** ContentResolver.loadThumbnail opens a video row as "image/*": the answer is the video's thumbnail. */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts, CancellationSignal signal)
            throws FileNotFoundException {
        if (!"image/*".equals(mimeTypeFilter)) return super.openTypedAssetFile(uri, mimeTypeFilter, opts, signal);
        rowSelection(uri, null);
        File file = thumbnail(ContentUris.parseId(uri));
        if (file == null) throw new FileNotFoundException("No thumbnail for " + uri);
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rowSelection(uri, null);
        ContentValues row = new ContentValues(values);
        String path = row.getAsString("_data");
        if (path != null) {
            File file = new File(path);
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            putIfAbsent(row, "_display_name", name);
            putIfAbsent(row, "title", dot > 0 ? name.substring(0, dot) : name);
            String ext = dot > 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
            putIfAbsent(row, "mime_type", MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext));
            if (!row.containsKey("_size")) row.put("_size", file.length());
            if (!row.containsKey("date_modified")) row.put("date_modified", file.lastModified() / 1000);
            File parent = file.getParentFile();
            if (parent != null) {
                putIfAbsent(row, "bucket_display_name", parent.getName());
                if (!row.containsKey("bucket_id")) row.put("bucket_id", parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
            }
        }
        if (!row.containsKey("date_added")) row.put("date_added", System.currentTimeMillis() / 1000);
        putIfAbsent(row, "volume_name", uri.getPathSegments().get(0));
        long id = db.insert(TABLE, null, row);
        if (id < 0) return null;
        Uri inserted = ContentUris.withAppendedId(MediaStore.Video.Media.getContentUri(uri.getPathSegments().get(0)), id);
        getContext().getContentResolver().notifyChange(inserted, null);
        return inserted;
    }

    private static void putIfAbsent(ContentValues row, String key, String value) {
        if (!row.containsKey(key) && value != null) row.put(key, value);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete(TABLE, rowSelection(uri, selection), selectionArgs);
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update(TABLE, values, rowSelection(uri, selection), selectionArgs);
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * The media scanner's calls: "scan_file" (arg: a path) brings the row of a file up to date, adding it for a
     * video file, dropping it when the file is gone; for a folder it does so for the whole tree below it.
     * "scan_volume" scans the external storage. The answer holds the scanned file's uri (EXTRA_STREAM).
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        if ("scan_file".equals(method)) {
            out.putParcelable(android.content.Intent.EXTRA_STREAM, scan(new File(arg)));
        } else if ("scan_volume".equals(method)) {
            scan(android.os.Environment.getExternalStorageDirectory());
        } else if ("create_delete_request".equals(method)) {
            // MediaStore.createDeleteRequest: the answer is the pending intent of the system's confirmation screen,
            // which gets the request's extras (the URIs as "clip_data"). Nothing here deletes: whatever plays the
            // user's "Allow" deletes those rows and files and answers RESULT_OK.
            android.content.Intent confirm = new android.content.Intent(method).putExtras(extras);
            out.putParcelable("result", android.app.PendingIntent.getActivity(getContext(), 0, confirm,
                    android.app.PendingIntent.FLAG_CANCEL_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE));
        } else {
            throw new UnsupportedOperationException("Unsupported call: " + method);
        }
        return out;
    }

    private Uri scan(File file) {
        Uri volume = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        if (file.isDirectory()) {
            String dir = file.getAbsolutePath();
            try (Cursor rows = db.query(TABLE, new String[] {"_data"}, "_data LIKE ?", new String[] {dir + "/%"}, null, null, null)) {
                while (rows.moveToNext()) {
                    if (!new File(rows.getString(0)).exists()) scan(new File(rows.getString(0)));
                }
            }
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (!child.getName().startsWith(".")) scan(child);
                }
            }
            return null;
        }
        String path = file.getAbsolutePath();
        if (!file.exists()) {
            delete(volume, "_data=?", new String[] {path});
            return null;
        }
        String name = file.getName();
        String ext = name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mime == null || !mime.startsWith("video/")) return null;
        try (Cursor row = db.query(TABLE, new String[] {"_id"}, "_data=?", new String[] {path}, null, null, null)) {
            if (row.moveToFirst()) return ContentUris.withAppendedId(volume, row.getLong(0));
        }
        ContentValues values = new ContentValues();
        values.put("_data", path);
        return insert(volume, values);
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPathSegments().size() > 3 ? "vnd.android.cursor.item/video" : "vnd.android.cursor.dir/video";
    }

    /**
     * What the device's media scanner does for a video file: adds its row (path, names, size, dates, MIME type,
     * folder) to the external volume. The duration is what the scanner would read from the file's header.
     */
    public static Uri addVideo(ContentResolver resolver, File file, long durationMs) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("duration", durationMs);
        return resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Copies one small real video into a few folders of the external storage (Movies, DCIM/Camera, Download),
     * the way a device holds them, and adds each file's row. Returns the files in that order.
     */
    public static List<File> addSampleVideos(ContentResolver resolver, File externalStorage, byte[] clip, long durationMs)
            throws java.io.IOException {
        List<File> files = new ArrayList<>();
        for (String relative : Arrays.asList("Movies/beach.mp4", "DCIM/Camera/VID_20240101_101010.mp4", "Download/clip.mp4")) {
            File file = new File(externalStorage, relative);
            file.getParentFile().mkdirs();
            java.nio.file.Files.write(file.toPath(), clip);
            addVideo(resolver, file, durationMs);
            files.add(file);
        }
        return files;
    }
}
