/*
 * Stand-in for the device's MediaStore provider (authority "media"), used by the start command and the
 * tests, never registered by app code. It serves the files of one folder (and its sub-folders, which
 * become buckets) as MediaStore rows, kept in an in-memory SQLite table that picks up new or vanished
 * files on every query, and applies the app's inserts, updates and deletes to the rows and the files.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FolderMediaProvider extends ContentProvider {
    private final File folder;
    private SQLiteDatabase db;

    public FolderMediaProvider(File folder) {
        this.folder = folder;
    }

    @Override
    public boolean onCreate() {
        // The rows live in an in-memory database and vanish with this provider, unlike the
        // device's provider, which keeps its table in a database file.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
                + " title TEXT, mime_type TEXT, media_type INTEGER, bucket_id TEXT, bucket_display_name TEXT,"
                + " datetaken INTEGER, date_added INTEGER, date_modified INTEGER, _size INTEGER, width INTEGER,"
                + " height INTEGER, orientation INTEGER, duration INTEGER, bookmark INTEGER, latitude REAL, longitude REAL)");
        return true;
    }

    private static String mimeType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
            case "gif":
            case "webp":
            case "bmp":
            case "heic":
                return "image/" + ext;
            case "mp4":
            case "3gp":
            case "webm":
            case "mkv":
                return "video/" + ext;
            default:
                return null;
        }
    }

    private static ContentValues describe(File file) {
        ContentValues values = new ContentValues();
        String mime = mimeType(file.getName());
        File parent = file.getParentFile();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", file.getName());
        String name = file.getName();
        values.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put("mime_type", mime);
        values.put("media_type", mime != null && mime.startsWith("video") ? 3 : 1);
        values.put("bucket_id", String.valueOf(parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()));
        values.put("bucket_display_name", parent.getName());
        values.put("datetaken", file.lastModified());
        // The date added here is the file's modification time in seconds, while the device's
        // provider stores the time the row was first added.
        values.put("date_added", file.lastModified() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        values.put("_size", file.length());
        if (mime != null && mime.startsWith("image")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            values.put("width", Math.max(options.outWidth, 0));
            values.put("height", Math.max(options.outHeight, 0));
            try {
                ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                values.put("orientation", exif.getRotationDegrees());
                // Like the device's provider, the EXIF capture time is the date taken when there is one
                Long taken = exif.getDateTimeOriginal();
                if (taken != null) {
                    values.put("datetaken", taken);
                }
                // The latitude and longitude columns stay empty, as on the device from API 29 on
            } catch (Exception ignored) {
                values.put("orientation", 0);
            }
        }
        return values;
    }

    /** Adds rows for media files of the folder that have none yet, and drops rows whose file is gone. */
    private void sync() {
        Set<String> known = new HashSet<>();
        try (Cursor c = db.query("files", new String[]{"_id", "_data"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                if (new File(c.getString(1)).exists()) {
                    known.add(c.getString(1));
                } else {
                    db.delete("files", "_id=?", new String[]{c.getString(0)});
                }
            }
        }
        scan(folder, known);
    }

    private void scan(File dir, Set<String> known) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file, known);
            } else if (mimeType(file.getName()) != null && !known.contains(file.getAbsolutePath())) {
                db.insert("files", null, describe(file));
            }
        }
    }

    /** Turns the Uri's path (…/file, …/images/media, …/video/media, with an optional id) into a where clause. */
    private static String where(Uri uri, String selection) {
        List<String> segments = uri.getPathSegments();
        StringBuilder where = new StringBuilder("1=1");
        if (segments.contains("images")) {
            where.append(" AND media_type=1");
        } else if (segments.contains("video")) {
            where.append(" AND media_type=3");
        }
        String last = uri.getLastPathSegment();
        if (last != null && TextUtils.isDigitsOnly(last)) {
            where.append(" AND _id=").append(last);
        }
        if (!TextUtils.isEmpty(selection)) {
            where.append(" AND (").append(selection).append(")");
        }
        return where.toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every query first rescans the folder, so a file written straight to disk shows up
        // without a scan request, unlike the device's provider, which lists only files that were
        // scanned or inserted.
        sync();
        Cursor cursor = db.query("files", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // For a collection Uri this stub returns the MIME type of its first row, or null when
        // there are no rows, whereas the device's provider answers such a Uri with a directory
        // type such as vnd.android.cursor.dir/image.
        try (Cursor c = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues();
        String path = values.getAsString("_data");
        if (path != null && new File(path).exists()) {
            row.putAll(describe(new File(path)));
        }
        row.putAll(values);
        long id = db.insertWithOnConflict("files", null, row, SQLiteDatabase.CONFLICT_REPLACE);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * The media scanner's request ("scan_file" with the file's path): like the device's provider, it adds or
     * refreshes the file's row, tells the observers, and returns the file's Uri under Intent.EXTRA_STREAM.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return super.call(method, arg, extras);
        }
        File file = new File(arg);
        Bundle result = new Bundle();
        if (!file.isFile() || mimeType(file.getName()) == null) {
            return result;
        }
        ContentValues row = describe(file);
        String[] path = {file.getAbsolutePath()};
        if (db.update("files", row, "_data=?", path) == 0) {
            db.insert("files", null, row);
        }
        try (Cursor c = db.query("files", new String[]{"_id"}, "_data=?", path, null, null, null)) {
            c.moveToFirst();
            Uri uri = ContentUris.withAppendedId(row.getAsInteger("media_type") == 3
                    ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
            getContext().getContentResolver().notifyChange(uri, null);
            result.putParcelable(Intent.EXTRA_STREAM, uri);
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String newPath = values.getAsString("_data");
        if (newPath != null) {
            try (Cursor c = db.query("files", new String[]{"_data"}, where(uri, selection), selectionArgs, null, null, null)) {
                if (c.moveToFirst() && !new File(newPath).exists()) {
                    new File(c.getString(0)).renameTo(new File(newPath));
                }
            }
        }
        int count = db.update("files", values, where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try (Cursor c = db.query("files", new String[]{"_data"}, where(uri, selection), selectionArgs, null, null, null)) {
            while (c.moveToNext()) {
                new File(c.getString(0)).delete();
            }
        }
        int count = db.delete("files", where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
