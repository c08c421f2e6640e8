/*
 * Queries MediaStore for images on external storage. It returns photo lists, either per album or
 * across all albums, and an album list with camera, screenshots and download first. Each query
 * reads columns by index, skips rows whose file no longer exists, and closes its cursor. Two
 * static values, the storage root and the app folder name, build the app's storage paths.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.OriginalPhoto;
import com.lb.library.FileUtil;
import com.lb.library.IoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaQuery {

    /**
     * Resolved once when the class loads.
     */
    public static final String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Not final, so changing it changes every path later built by getAppPath.
     */
    public static String APP_FOLDER = "PhotoEditor";
    /**
     * Columns are read by index: 0 is the file path, 1 is the date taken, and 2 is the title.
     */
    private static final String[] PROJECTION = {MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.ImageColumns.TITLE};

    public static ArrayList<OriginalPhoto> queryPhotosInAlbum(ContentResolver cr, String albumName) {
        ArrayList<OriginalPhoto> list = new ArrayList<>();
        // Matches the album name without regard to case and sorts newest first. A null albumName
        // becomes the string "null".
        Cursor cursor = cr.query(Media.EXTERNAL_CONTENT_URI, PROJECTION,
                "lower(bucket_display_name)=lower(?)", new String[]{String.valueOf(albumName)},
                "[datetaken] DESC");
        // The cursor is closed on both branches, including when the query returns no rows.
        if (cursor == null || !cursor.moveToFirst()) {
            IoUtil.closeQuietly(cursor);
        } else {
            String path;
            do {
                path = cursor.getString(0);
                // Rows whose file has been deleted from disk are dropped.
                if (FileUtil.exists(path)) {
                    list.add(new OriginalPhoto(path, cursor.getLong(1),
                            cursor.getString(2)));
                }
            } while (cursor.moveToNext());
            IoUtil.closeQuietly(cursor);
        }
        return list;
    }

    public static List<Album> queryAlbums(ContentResolver cr) {
        List<Album> camera_al = new ArrayList<>();
        List<Album> screenshot_al = new ArrayList<>();
        List<Album> download_al = new ArrayList<>();
        ArrayList<Album> list = new ArrayList<>();
        String name, first = null, path;
        Album album = null;
        int count = 0;
        // Rows are sorted by display name without regard to case, so every row of an album arrives
        // together. The grouping below depends on that order.
        Cursor cursor = cr.query(Media.EXTERNAL_CONTENT_URI, new String[]{BaseColumns._ID, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME, Media.DATA},
                "_size > -1", null, "bucket_display_name COLLATE NOCASE ASC");
        if (cursor == null || !cursor.moveToFirst()) {
            IoUtil.closeQuietly(cursor);
        } else {
            do {
                path = cursor.getString(3);
                // continue inside the do-while still reaches moveToNext, so no row is read twice.
                if (!FileUtil.exists(path)) continue;
                // Only paths under /storage/, /system/ or the external storage count. Other rows are
                // skipped without closing the current album.
                if (path.startsWith("/storage/") || path.startsWith("/system/") || path.startsWith(EXTERNAL_STORAGE_PATH)) {
                    // Rows with no display name are grouped under "unknown_album".
                    if (cursor.getString(2) == null) name = "unknown_album";
                    else name = cursor.getString(2);
                    // Groups by display name, not bucket id, so two buckets with the same name
                    // merge, keeping the first bucket id. The cover ends up as the group's last
                    // path.
                    if (name.equalsIgnoreCase(first)) {
                        // For example, three consecutive "Camera" rows give a count of 3, with the
                        // third path as the image.
                        album.setCount(++count);
                        album.setImage(path);
                    } else {
                        // A new name closes the previous album, which goes into its special list
                        // or into the general list.
                        if (album != null) {
                            if (album.getName().equalsIgnoreCase("camera"))
                                camera_al.add(album);
                            else if (album.getName().equalsIgnoreCase("screenshots"))
                                screenshot_al.add(album);
                            else if (album.getName().equalsIgnoreCase("download"))
                                download_al.add(album);
                            else list.add(album);
                        }
                        album = new Album();
                        album.setBucketId(cursor.getInt(1));
                        album.setName(name);
                        album.setImage(path);
                        album.setCount(1);
                        first = name;
                        count = 1;
                    }
                }
            } while (cursor.moveToNext());
            IoUtil.closeQuietly(cursor);
            // The last album is never closed inside the loop, so it is filed here.
            if (album != null) {
                if (album.getName().equalsIgnoreCase("camera"))
                    camera_al.add(album);
                else if (album.getName().equalsIgnoreCase("screenshots"))
                    screenshot_al.add(album);
                else if (album.getName().equalsIgnoreCase("download"))
                    download_al.add(album);
                else list.add(album);
            }
            // Camera, screenshots and download albums go to the front, in that order.
            list.addAll(0, download_al);
            // Each insert goes to index 0, so lists added later end up earlier. That is why camera
            // is added last.
            list.addAll(0, screenshot_al);
            list.addAll(0, camera_al);
        }
        return list;
    }

    public static ArrayList<OriginalPhoto> queryAllPhotos(ContentResolver cr) {
        ArrayList<OriginalPhoto> list = new ArrayList<>();
        Cursor cursor = null;
        String path;
        try {
            // Takes images from every album, newest first, keeping only paths under /storage/,
            // /system/ or external storage.
            cursor = cr.query(Media.EXTERNAL_CONTENT_URI,
                    PROJECTION, null, null, "[datetaken] DESC");
            if (cursor == null || !cursor.moveToFirst()) {
            } else {
                do {
                    path = cursor.getString(0);
                    if (FileUtil.exists(path) && (path.startsWith("/storage/") || path.startsWith("/system/") || path.startsWith(EXTERNAL_STORAGE_PATH))) {
                        list.add(new OriginalPhoto(path, cursor.getLong(1), cursor.getString(2)));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ignored) {

        } finally {
            IoUtil.closeQuietly(cursor);
        }
        return list;
    }

    public static File getCacheDir(Context context) {
        // Returns the app-specific "EditorCache" directory, which can be null when external
        // storage is unavailable.
        return context.getExternalFilesDir("EditorCache");
    }

    public static String getAppPath(String childPath) {
        // For example, getAppPath("/Camera") gives the storage root followed by
        // /PhotoEditor/Camera. childPath must supply its own leading "/".
        return EXTERNAL_STORAGE_PATH.concat("/").concat(APP_FOLDER).concat(childPath);
    }
}
