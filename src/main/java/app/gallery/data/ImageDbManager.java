/*
 * Keeps the app's own SQLite "image" table, a per-file mirror of the gallery with location,
 * favourite, hidden and trash columns, and turns its rows into the album, date, address and search
 * lists the screens show. It is a lazily created singleton, and each method opens the database
 * through the shared DatabaseHolder, does its work and calls closeDatabase on every exit path.
 * Most exceptions are caught and dropped, so callers get an empty list, null or zero rather than
 * an error. Rows become ImageEntity objects through fillImageFromCursor and go back through
 * toContentValues, and nearly every read shows only rows whose exclude_time and delete_time_new
 * are both 0. A GroupEntity's id chooses the WHERE clause, and the fixed folders are matched by
 * comparing bucket_id with hashes of lower-cased folder paths.
 */
package app.gallery.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseArray;

import app.core.DateFormatter;
import app.core.DefaultValues;
import app.core.StorageUtils;
import app.core.TimeGroupHelper;

import app.ads.GalleryGroupUtils;

import com.prisario.gallery.entity.BucketKey;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.lb.library.AppHolder;
import com.lb.library.IoUtil;
import com.lb.library.Logger;
import com.lb.library.database.DatabaseHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import photo.view.hd.gallery.R;

public class ImageDbManager {
    private static ImageDbManager instance = null;
    /**
     * These hashes are compared directly with bucket_id, so a fixed folder is only recognised when
     * its rows were stored with a bucket_id computed the same way: the lower-cased absolute folder
     * path's String.hashCode. The values are taken once, when the class loads, from the external
     * storage root at that moment.
     */
    public static final int collagesDirHash = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Pictures").toLowerCase().hashCode();
    /**
     * Unlike the others, this path comes from the public Downloads directory rather than from a
     * suffix added to the storage root, but it is lower-cased and hashed in the same way.
     */
    public static final int downloadsDirHash = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath().toLowerCase().hashCode();
    private static final int cameraDirHash = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera").toLowerCase().hashCode();
    private static final int screenshotsDirHash = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Screenshots").toLowerCase().hashCode();
    private static final int dcimScreenshotsDirHash = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Screenshots").toLowerCase().hashCode();
    /**
     * Every method opens the database through this holder and calls closeDatabase when it
     * finishes, including on the exception paths, so any new method must keep that pairing.
     */
    private final DatabaseHolder dbHelper;

    // Skips files of 50 KB or less when the flag is set
    private String sizeFilterSql() {
        // The fragment starts with AND, so it can only be appended after an existing WHERE
        // condition, and its padding spaces let callers join it directly to the next clause.
        // FLAG_ONE is read on every call, so a change to the flag applies to the next query built.
        return DefaultValues.FLAG_ONE ? " AND _size > 51200 " : "";
    }

    /**
     * Count is set to 1 here only as a marker: getDateGroups takes a count of 0 to mean the
     * summary group has no cover yet, and a count above 0 to mean it should be shown. Orientation
     * comes from the entity's duration field, which fillImageFromCursor fills from the orientation
     * column.
     */
    private static void copyImageToGroup(GroupEntity group, ImageEntity image) {
        group.setDateTaken(image.getDateTaken());
        group.setTimeStamp(image.getDateTaken());
        group.setPath(image.getFilePath());
        group.setOrientation(image.getDuration());
        group.setCount(1);
    }

    /**
     * Columns are read into entity fields whose names differ from the columns: _time goes into
     * dateTaken, orientation into duration, collect_time into favoriteTime, exclude_time into
     * excludeTime, delete_time_new into missingTime and duration into timestamp.
     * toContentValues writes the same fields back to the same columns, so the two methods must be
     * changed together or a read-then-update round trip will move data between columns.
     */
    private static void fillImageFromCursor(Cursor cursor, final ImageEntity image) {
        image.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        image.setFilePath(cursor.getString(cursor.getColumnIndex("_data")));
        image.setSize(cursor.getLong(cursor.getColumnIndex("_size")));
        // When _size holds 0 the size is read from the file itself; File.length gives 0 for a
        // missing file, so the entity can still end up with size 0.
        if (image.getSize() == 0) {
            image.setSize(new File(image.getFilePath()).length());
        }
        image.setDateTaken(cursor.getLong(cursor.getColumnIndex("_time")));
        long lastModify = cursor.getLong(cursor.getColumnIndex("last_modify"));
        // A stored last_modify of 0 falls back to the file's modification time, which is itself 0
        // when the file no longer exists.
        image.setLastModified(lastModify == 0 ? new File(image.getFilePath()).lastModified() : lastModify);
        // This fallback runs after the _time read, so a row whose _time is 0 is dated by its file.
        // For example, a file last modified at 1,000,000 ms is placed in the date groups as though
        // it were taken then.
        if (image.getDateTaken() == 0) {
            image.setDateTaken(new File(image.getFilePath()).lastModified());
        }
        image.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
        image.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
        image.setCountry(cursor.getString(cursor.getColumnIndex("address_country")));
        image.setProvince(cursor.getString(cursor.getColumnIndex("address_admin_area")));
        image.setDistrict(cursor.getString(cursor.getColumnIndex("address_sub_admin_area")));
        image.setCity(cursor.getString(cursor.getColumnIndex("address_locality")));
        image.setPlace(cursor.getString(cursor.getColumnIndex("address_sub_locality")));
        image.setStreet(cursor.getString(cursor.getColumnIndex("address_thoroughfare")));
        String address2 = cursor.getString(cursor.getColumnIndex("address"));
        // The "unknow_address" placeholder set here is also what getAddressGroups filters out.
        // Once an entity read here is written back through toContentValues, the placeholder is
        // stored in the address column, and that row then stays out of the address groups.
        if (address2 == null) {
            address2 = "unknow_address";
        }
        image.setTown(address2);
        String address = cursor.getString(cursor.getColumnIndex("full_address"));
        if (address == null) {
            address = "unknow_address";
        }
        image.setFullAddress(address);
        image.setType(cursor.getInt(cursor.getColumnIndex("media_type")));
        image.setBucketId(cursor.getInt(cursor.getColumnIndex("bucket_id")));
        String bucketName = cursor.getString(cursor.getColumnIndex("bucket_name"));
        // A null bucket name is replaced by the "unknow_album" placeholder, so the album-name sort
        // in searchAlbums never meets a null name for rows read here.
        if (bucketName == null) {
            bucketName = "unknow_album";
        }
        image.setBucketName(bucketName);
        image.setDuration(cursor.getInt(cursor.getColumnIndex("orientation")));
        image.setFavoriteTime(cursor.getLong(cursor.getColumnIndex("collect_time")));
        image.setExcludeTime(cursor.getLong(cursor.getColumnIndex("exclude_time")));
        image.setMissingTime(cursor.getLong(cursor.getColumnIndex("delete_time_new")));
        image.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
        image.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
        image.setTimestamp(cursor.getLong(cursor.getColumnIndex("duration")));
    }

    /**
     * The mode is matched against two GalleryGroupUtils constants, and any other value adds no
     * media-type condition at all. The result starts with AND, so the query it is added to must
     * already have a WHERE.
     */
    private String mediaTypeFilterSql(int mediaType) {
        if (mediaType == GalleryGroupUtils.MODE_NAME) {
            return " AND media_type = 1 ";
        }
        return mediaType == GalleryGroupUtils.MODE_DATE ? " AND media_type = 3 " : "";
    }

    /**
     * Builds the date list from all visible rows. Images that DateFormatter counts as recent fill
     * up to four summary groups: last week, last month, this year and last year. Older images form
     * one group for each run of rows that share a date-group name. Each group carries id 9 with
     * dateTaken as the upper time bound and timeStamp as the lower one. getGroupImages and
     * getImageGroupsInGroup read those two bounds back as a _time range.
     */
    public List<GroupEntity> getDateGroups(Context context) {
        List<GroupEntity> groups = new ArrayList<>();
        GroupEntity lastWeekGroup = new GroupEntity(9, context.getResources().getString(R.string.last_week));
        GroupEntity lastMonthGroup = new GroupEntity(9, context.getResources().getString(R.string.last_month));
        GroupEntity thisYearGroup = new GroupEntity(9, context.getResources().getString(R.string.this_year));
        GroupEntity lastYearGroup = new GroupEntity(9, context.getResources().getString(R.string.last_year));
        GroupEntity group = null;
        Cursor cursor = null;
        SQLiteDatabase db;
        try {
            db = dbHelper.openDatabase();
            // Newest-first order matters: the first image a summary group meets becomes its cover
            // and upper bound, and every later match only lowers the bound.
            cursor = db.rawQuery("SELECT image.*, date(_time/1000, 'unixepoch', 'localtime') as date FROM image WHERE exclude_time = 0 AND delete_time_new = 0 ORDER BY [_time] DESC, [last_modify] DESC", null);
            if (cursor != null) {
                String mLastDate = null;
                while (cursor.moveToNext()) {
                    ImageEntity image = new ImageEntity();
                    // The size check reads only the _size column, before fillImageFromCursor
                    // touches the file system. The row is dropped before any entity work is done.
                    if (DefaultValues.FLAG_ONE) {
                        if (cursor.getLong(cursor.getColumnIndex("_size")) < 51200) {
                            continue;
                        }
                    }
                    fillImageFromCursor(cursor, image);
                    long time = image.getDateTaken();
                    // The four checks are independent, so one recent image can count in several
                    // summary groups, for example both last week and last month.
                    if (DateFormatter.isRecent(time)) {
                        if (DateFormatter.isInLastWeek(time)) {
                            // After the loop, dateTaken holds the newest matching time and
                            // timeStamp the oldest. For example, last-week rows at times 300, 200
                            // and 100 give a group with dateTaken 300 and timeStamp 100, so the
                            // range query later returns all three.
                            if (lastWeekGroup.getCount() == 0) {
                                copyImageToGroup(lastWeekGroup, image);
                            } else {
                                lastWeekGroup.setTimeStamp(time);
                            }
                        }
                        if (DateFormatter.isInLastMonth(time)) {
                            if (lastMonthGroup.getCount() == 0) {
                                copyImageToGroup(lastMonthGroup, image);
                            } else {
                                lastMonthGroup.setTimeStamp(time);
                            }
                        }
                        if (DateFormatter.isInThisYear(time)) {
                            if (thisYearGroup.getCount() == 0) {
                                copyImageToGroup(thisYearGroup, image);
                                // The -1 upper bound makes the range queries use the current time
                                // when the group is opened, so images added after this list was
                                // built still appear under this year.
                                thisYearGroup.setDateTaken(-1);
                            } else {
                                thisYearGroup.setTimeStamp(time);
                            }
                        }
                        if (DateFormatter.isInLastYear(time)) {
                            if (lastYearGroup.getCount() == 0) {
                                copyImageToGroup(lastYearGroup, image);
                            } else {
                                lastYearGroup.setTimeStamp(time);
                            }
                        }
                    } else {
                        // Older images are grouped by runs: a row whose name matches the previous
                        // row's only lowers the current group's lower bound, timeStamp.
                        String tDate = DateFormatter.getDateGroupName(AppHolder.getInstance().getContext(), image.getDateTaken());
                        if (group != null && tDate.equals(mLastDate)) {
                            group.setTimeStamp(image.getDateTaken());
                        }
                        // Any change of name starts a new group, even if that name was used
                        // earlier, so a name that repeats out of order would appear twice. Id 9
                        // lets the group be opened as a _time range.
                        if (group == null || !tDate.equals(mLastDate)) {
                            group = new GroupEntity();
                            group.setId(9);
                            group.setBucketName(tDate);
                            group.setDateTaken(image.getDateTaken());
                            group.setTimeStamp(image.getDateTaken());
                            group.setPath(image.getFilePath());
                            group.setOrientation(image.getDuration());
                            groups.add(group);
                            mLastDate = tDate;
                        }
                    }
                }
                // Each summary group is put at index 0, from last year up to last week, so the
                // final list starts with last week, then last month, this year and last year,
                // followed by the dated groups. Groups that never got a cover are left out.
                if (lastYearGroup.getCount() > 0) {
                    groups.add(0, lastYearGroup);
                }
                if (thisYearGroup.getCount() > 0) {
                    groups.add(0, thisYearGroup);
                }
                if (lastMonthGroup.getCount() > 0) {
                    groups.add(0, lastMonthGroup);
                }
                if (lastWeekGroup.getCount() > 0) {
                    groups.add(0, lastWeekGroup);
                }
            }
        } catch (Exception e) {
        } catch (Throwable th) {
            IoUtil.closeQuietly(cursor);
            dbHelper.closeDatabase();
            throw th;
        }
        IoUtil.closeQuietly(cursor);
        dbHelper.closeDatabase();
        return groups;
    }

    private ImageDbManager() {
        this.dbHelper = new DatabaseHolder(new GalleryDbHelper(AppHolder.getInstance().getContext()));
    }

    /**
     * Lazily creates the single instance, checking again under the class lock so that two threads
     * racing on first use do not both construct it. The constructor reads the application context
     * from AppHolder.
     */
    public static ImageDbManager getInstance() {
        Class cls = ImageDbManager.class;
        if (instance == null) {
            synchronized (cls) {
                if (instance == null) {
                    instance = new ImageDbManager();
                }
            }
        }
        return instance;
    }

    /**
     * Renames a hidden album by rewriting album_name in the privacy table for every row that has
     * the old name. If the old name matches nothing, the update simply changes 0 rows.
     */
    public void renameHiddenAlbum(String oldName, String newName) {
        SQLiteDatabase db = this.dbHelper.openDatabase();
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("album_name", newName);
            db.update("privacy", values, "[album_name] = ?", new String[]{oldName});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            if (db != null) {
                db.endTransaction();
            }
            this.dbHelper.closeDatabase();
            return;
        } catch (Throwable th) {
            if (db != null) {
                db.endTransaction();
            }
            this.dbHelper.closeDatabase();
            throw th;
        }
        if (db != null) {
            db.endTransaction();
        }
        this.dbHelper.closeDatabase();
    }

    /**
     * Renames every image row in the group's bucket and returns how many rows were changed. The
     * result is 0 when no row has that bucket id, or when the method fails before the update
     * returns.
     */
    public int renameGroup(GroupEntity group, String newName) {
        int result = 0;
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.openDatabase();
            db.beginTransaction();
            // All rows renamed in one call get the same last_modify value, unlike the batch
            // methods below, which give each row its own.
            long lastModify = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put("bucket_name", newName);
            values.put("last_modify", lastModify);
            result = db.update("image", values, "[bucket_id] = ?", new String[]{String.valueOf(group.getBucketId())});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            if (db != null) {
                db.endTransaction();
            }
            this.dbHelper.closeDatabase();
            return result;
        } catch (Throwable th) {
            if (db != null) {
                db.endTransaction();
            }
            this.dbHelper.closeDatabase();
            throw th;
        }
        if (db != null) {
            db.endTransaction();
        }
        this.dbHelper.closeDatabase();
        return result;
    }

    /**
     * Writes every column of the entity back to the row with the same path, after setting the
     * entity's lastModified to now. Any change already made to the entity's other fields is saved
     * as well.
     */
    public void updateImageTimestamp(ImageEntity image) {
        try {
            SQLiteDatabase db = this.dbHelper.openDatabase();
            image.setLastModified(System.currentTimeMillis());
            db.update("image", toContentValues(image, null), "[_data] = ?", new String[]{String.valueOf(image.getFilePath())});
        } catch (Exception e) {
        } finally {
            this.dbHelper.closeDatabase();
        }

    }

    /**
     * Stores 1 or 0 in exclude_time for the whole bucket. A value of 1 hides the bucket's rows
     * from every query that requires exclude_time = 0, and insertImage and insertImages copy the
     * bucket's current value to new rows.
     */
    public void setGroupExcluded(GroupEntity group) {
        try {
            SQLiteDatabase db = this.dbHelper.openDatabase();
            ContentValues values = new ContentValues();
            values.put("exclude_time", group.isHidden() ? 1 : 0);
            db.update("image", values, "[bucket_id] = ?", new String[]{String.valueOf(group.getBucketId())});
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Logger.log("DBManager", e.getMessage());
            }
        } finally {
            this.dbHelper.closeDatabase();
        }
    }

    /**
     * Moves the given images to the trash in one transaction by giving each one a nonzero
     * delete_time_new. That removes them from the visible queries, and deleteExpiredTrash later
     * deletes them for good.
     */
    public void updateImages(List<ImageEntity> images) {
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.openDatabase();
            db.beginTransaction();
            long missingTime = System.currentTimeMillis();
            for (ImageEntity image : images) {
                image.setMissingTime(missingTime);
                db.update("image", toContentValues(image, null), "[_data] = ?", new String[]{String.valueOf(image.getFilePath())});
                // Each image gets its own timestamp, one millisecond later than the previous one.
                // For example, three images trashed at time T get T, T+1 and T+2, which keeps
                // their trash order distinct.
                missingTime++;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            if (db != null) {
                db.endTransaction();
            }
            this.dbHelper.closeDatabase();
            return;
        } catch (Throwable th) {
            if (db != null) {
                db.endTransaction();
            }
            this.dbHelper.closeDatabase();
            throw th;
        }
        if (db != null) {
            db.endTransaction();
        }
        this.dbHelper.closeDatabase();
    }

    /**
     * The row is found by the old path argument, and every column, including _data, is overwritten
     * from the entity. The entity must therefore already hold the new path and any other new
     * values.
     */
    public void updateImagePath(ImageEntity image, String path) {
        try {
            SQLiteDatabase db = this.dbHelper.openDatabase();
            image.setLastModified(System.currentTimeMillis());
            db.update("image", toContentValues(image, null), "[_data] = ?", new String[]{String.valueOf(path)});
        } catch (Exception e) {
        } finally {
            this.dbHelper.closeDatabase();
        }
    }

    /**
     * Restores or moves images in one transaction. For each image's bucket id it looks up the name
     * already stored for that bucket and writes it with the image, clears the image's trash time
     * and stamps it with an increasing last_modify.
     */
    public void updateImagesAlbum(List<ImageEntity> images) {
        String bucketName;
        // Keys are bucket ids. Each distinct bucket is looked up once.
        SparseArray bucketNameArray = new SparseArray();
        for (ImageEntity image : images) {
            bucketNameArray.put(image.getBucketId(), null);
        }
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.openDatabase();
            db.beginTransaction();
            // One query runs per distinct bucket, not per image, and only the first row's name is
            // kept. A bucket with no row yet keeps a null name, and toContentValues then falls
            // back to the entity's own bucket name.
            for (int i = 0; i < bucketNameArray.size(); i++) {
                Cursor cursor = db.query("image", new String[]{"bucket_name"}, "bucket_id=?", new String[]{String.valueOf(bucketNameArray.keyAt(i))}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        bucketNameArray.setValueAt(i, cursor.getString(0));
                    }
                    cursor.close();
                }
            }
            long lastModify = System.currentTimeMillis();
            for (ImageEntity image2 : images) {
                bucketName = (String) bucketNameArray.get(image2.getBucketId());
                // A missingTime of 0 clears delete_time_new, so the row shows in the normal
                // queries again.
                image2.setMissingTime(0);
                image2.setLastModified(lastModify);
                db.update("image", toContentValues(image2, bucketName), "[_data] = ?", new String[]{String.valueOf(image2.getFilePath())});
                // The timestamp advances by one for each image, as in updateImages, so each
                // restored image ends up with a distinct last_modify.
                lastModify++;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            if (db != null) {
                db.endTransaction();
            }
            this.dbHelper.closeDatabase();
            return;
        } catch (Throwable th) {
            if (db != null) {
                db.endTransaction();
            }
            this.dbHelper.closeDatabase();
            throw th;
        }
        if (db != null) {
            db.endTransaction();
        }
        this.dbHelper.closeDatabase();
    }

    /**
     * Marks images as favourites or removes them, in one transaction, and returns how many rows
     * changed. Images already in the requested state are skipped. A removed favourite is written
     * with collect_time 0. New favourites get increasing times, so three images favourited at time
     * T get T+1, T+2 and T+3. Because every image that changes starts in the same state, one call
     * never mixes the two cases.
     */
    public int changeCollectState(List<ImageEntity> images, boolean collected) {
        int result = 0;
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.openDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            long collectTime = System.currentTimeMillis();
            for (ImageEntity image : images) {
                if (collected != image.isFavorite()) {
                    if (image.isFavorite()) {
                        collectTime = 0;
                    } else {
                        collectTime++;
                    }
                    values.clear();
                    values.put("collect_time", collectTime);
                    int updated = db.update("image", values, "[_data] = ?", new String[]{String.valueOf(image.getFilePath())});
                    // The entity's favourite time is only updated, and the result only counted,
                    // when a row with that path actually existed.
                    if (updated > 0) {
                        image.setFavoriteTime(collectTime);
                        result += updated;
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            this.dbHelper.closeDatabase();
        }
        return result;
    }

    /**
     * The offset is stored in the orientation column, which fillImageFromCursor reads back into
     * the entity's duration field. The width and height are copied from the entity as they are, so
     * the caller must set them to match the new rotation first.
     */
    public void updateRotation(ImageEntity image, int offset) {
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.openDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.clear();
            values.put("orientation", offset);
            values.put("width", image.getWidth());
            values.put("height", image.getHeight());
            db.update("image", values, "[_data] = ?", new String[]{String.valueOf(image.getFilePath())});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            if (db != null) {
                db.endTransaction();
            }
            this.dbHelper.closeDatabase();
            return;
        } catch (Throwable th) {
            if (db != null) {
                db.endTransaction();
            }
            this.dbHelper.closeDatabase();
            throw th;
        }
        if (db != null) {
            db.endTransaction();
        }
        this.dbHelper.closeDatabase();
    }

    /**
     * Writes only longitude and latitude for each path, in one transaction. Rows that get nonzero
     * coordinates and still have no address_country are what getImagesWithoutAddress returns.
     */
    public void updateLocations(List<ImageEntity> images) {
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.openDatabase();
            db.beginTransaction();
            for (ImageEntity image : images) {
                ContentValues values = new ContentValues();
                values.put("longitude", image.getLongitude());
                values.put("latitude", image.getLatitude());
                db.update("image", values, "[_data] = ?", new String[]{String.valueOf(image.getFilePath())});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            if (db != null) {
                db.endTransaction();
            }
            this.dbHelper.closeDatabase();
            return;
        } catch (Throwable th) {
            if (db != null) {
                db.endTransaction();
            }
            this.dbHelper.closeDatabase();
            throw th;
        }
        if (db != null) {
            db.endTransaction();
        }
        this.dbHelper.closeDatabase();
    }

    /**
     * Deletes trashed rows whose trash time is more than 30 days before the moment of the call.
     * For example, at time N every row with 0 < delete_time_new < N - 2592000000 is removed. The >
     * 0 test keeps rows that are not in the trash.
     */
    public void deleteExpiredTrash() {
        try {
            // 2592000000 ms = 30 days
            this.dbHelper.openDatabase().execSQL("DELETE FROM image WHERE delete_time_new > 0 AND delete_time_new <" + (System.currentTimeMillis() - 2592000000L));
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Logger.log("HideDBManager", e.getMessage());
            }
        } finally {
            this.dbHelper.closeDatabase();
        }
    }

    /**
     * Removes the row with this path. Only the table row is deleted; the file itself is not
     * touched here.
     */
    public void deleteImage(ImageEntity image) {
        try {
            this.dbHelper.openDatabase().delete("image", "_data = ?", new String[]{image.getFilePath()});
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Logger.log("HideDBManager", e.getMessage());
            }
        } finally {
            this.dbHelper.closeDatabase();
        }
    }

    /**
     * Inserts one row, with lastModified set to now. A null image is ignored and does not even
     * open the database, and SQL errors during the insert are dropped.
     */
    public void insertImage(ImageEntity image) {
        if (image != null) {
            String bucketName;
            long excludeTime = image.getExcludeTime();
            SQLiteDatabase db = this.dbHelper.openDatabase();
            Cursor cursor = null;
            try {
                // A new row for a bucket that already has rows takes that bucket's name and
                // exclude_time, so it joins a hidden bucket hidden. With no existing row, the
                // entity's own name and excludeTime are kept.
                cursor = db.query("image", new String[]{"bucket_name", "exclude_time"}, "bucket_id=?", new String[]{String.valueOf(image.getBucketId())}, null, null, null, "1");
                if (cursor == null || !cursor.moveToFirst()) {
                    bucketName = null;
                } else {
                    bucketName = cursor.getString(0);
                    // exclude_time is read as an int and widened, so the stored hidden flag (0 or
                    // 1 as written by setGroupExcluded) is copied unchanged.
                    excludeTime = (long) cursor.getInt(1);
                    cursor.close();
                }
                image.setLastModified(System.currentTimeMillis());
                image.setExcludeTime(excludeTime);
                db.insert("image", null, toContentValues(image, bucketName));
            } catch (SQLException e) {
            } finally {
                IoUtil.closeQuietly(cursor);
                this.dbHelper.closeDatabase();
            }
        }
    }

    /**
     * Inserts a batch in one transaction. It first reads the stored bucket name and exclude_time
     * once for each distinct bucket. Each new row then inherits both, the same way insertImage
     * does for a single row. Null or empty lists return without opening the database.
     */
    public void insertImages(List<ImageEntity> images) {
        if (images != null && !images.isEmpty()) {
            SparseArray<String> bucketNameArray = new SparseArray<>();
            SparseArray<Integer> excludeTimeArray = new SparseArray<>();
            for (ImageEntity image : images) {
                bucketNameArray.put(image.getBucketId(), null);
                // The 0 default means a bucket with no existing rows is inserted visible, whatever
                // excludeTime the entities carried.
                excludeTimeArray.put(image.getBucketId(), 0);
            }
            SQLiteDatabase db = this.dbHelper.openDatabase();
            Cursor cursor = null;
            try {
                db.beginTransaction();
                for (int i = 0; i < bucketNameArray.size(); i++) {
                    cursor = db.query("image", new String[]{"bucket_name", "exclude_time"}, "bucket_id=?", new String[]{String.valueOf(bucketNameArray.keyAt(i))}, null, null, null, "1");
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            bucketNameArray.setValueAt(i, cursor.getString(0));
                            excludeTimeArray.setValueAt(i, cursor.getInt(1));
                        }
                        cursor.close();
                    }
                }
                long lastModify = System.currentTimeMillis();
                for (ImageEntity image2 : images) {
                    String bucketName = bucketNameArray.get(image2.getBucketId());
                    image2.setLastModified(lastModify);
                    // Entries without a path are not inserted, but the timestamp still advances,
                    // so the gaps in last_modify follow the list positions.
                    if (!TextUtils.isEmpty(image2.getFilePath())) {
                        image2.setExcludeTime(excludeTimeArray.get(image2.getBucketId()).intValue());
                        db.insert("image", null, toContentValues(image2, bucketName));
                    }
                    lastModify++;
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                if (db != null) {
                    db.endTransaction();
                }
                this.dbHelper.closeDatabase();
                return;
            } catch (Throwable th) {
                if (db != null) {
                    db.endTransaction();
                }
                this.dbHelper.closeDatabase();
                throw th;
            }
            if (db != null) {
                db.endTransaction();
            }
            this.dbHelper.closeDatabase();
        }
    }

    /**
     * Turns an entity into a full row, including _id, for both inserts and whole-row updates. A
     * non-empty bucketName argument overrides the entity's own bucket name, while null or "" keeps
     * it.
     */
    private ContentValues toContentValues(ImageEntity image, String bucketName) {
        ContentValues value = new ContentValues();
        value.put("_id", image.getId());
        value.put("_data", image.getFilePath());
        value.put("_size", image.getSize());
        value.put("_time", image.getDateTaken());
        value.put("last_modify", image.getLastModified());
        value.put("longitude", image.getLongitude());
        value.put("latitude", image.getLatitude());
        value.put("address_country", image.getCountry());
        value.put("address_admin_area", image.getProvince());
        value.put("address_sub_admin_area", image.getDistrict());
        value.put("address_locality", image.getCity());
        value.put("address_sub_locality", image.getPlace());
        value.put("address_thoroughfare", image.getStreet());
        value.put("address", image.getTown());
        value.put("full_address", image.getAddress());
        value.put("media_type", image.getType());
        value.put("bucket_id", image.getBucketId());
        value.put("bucket_name", TextUtils.isEmpty(bucketName) ? image.getBucketName() : bucketName);
        value.put("orientation", image.getDuration());
        value.put("collect_time", image.getFavoriteTime());
        value.put("exclude_time", image.getExcludeTime());
        value.put("delete_time_new", image.getMissingTime());
        value.put("width", image.getWidth());
        value.put("height", image.getHeight());
        value.put("duration", image.getTimestamp());
        return value;
    }

    /**
     * Builds one group per stored address, counting rows and summing sizes. Each group is tagged
     * with id 6, which getGroupImages and getImageGroupsInGroup turn into an address match on the
     * group's name. The groups are sorted by address, ignoring case.
     */
    public List<GroupEntity> getAddressGroups() {
        List<GroupEntity> groups = new ArrayList<>();
        // Rows with the placeholder address are excluded by the bound argument. Rows with a NULL
        // address are excluded too, because a != comparison with NULL is never true in SQL.
        String query = ("SELECT [address], count([bucket_id]), [_data], [orientation], sum([_size]), [_time] FROM image WHERE [address] != ? AND exclude_time = 0 AND delete_time_new = 0 " + sizeFilterSql() + "GROUP BY [address] HAVING _time = max(_time) ORDER BY [address] COLLATE NOCASE");
        Cursor cursor = null;
        try {
            cursor = this.dbHelper.openDatabase().rawQuery(query, new String[]{"unknow_address"});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    GroupEntity group = new GroupEntity();
                    group.setBucketName(cursor.getString(0));
                    group.setCount(cursor.getInt(1));
                    group.setPath(cursor.getString(2));
                    group.setOrientation(cursor.getInt(3));
                    group.setSize(cursor.getLong(4));
                    group.setDateAdded(cursor.getLong(5));
                    group.setLastModify(StorageUtils.getParentModified(group.getPath()));
                    group.setId(6);
                    groups.add(group);
                }
            }
        } catch (Exception e) {
        } finally {
            IoUtil.closeQuietly(cursor);
            this.dbHelper.closeDatabase();
        }
        return groups;
    }

    public void fillGroupCover(GroupEntity group, int sort) {
        // The inner query aggregates count, newest _time and total size for the filter given in
        // the first %s, which is followed by AND. The outer LEFT JOIN then finds an image with
        // that newest time that also meets the second %s, and uses it as the cover.
        String query = "SELECT temp.count, image._data, image.orientation, temp.m_size FROM (SELECT count(_id) AS count, max(_time) AS m_time, sum(_size) AS m_size FROM image where %s AND exclude_time = 0 AND delete_time_new = 0 ) AS temp LEFT JOIN image ON temp.m_time = image._time AND %s";
        String sortSql = mediaTypeFilterSql(sort);
        String queryCode = query;
        String sizeFilter = sizeFilterSql();
        // Only the ids in this chain build a query. Ids 1 and 2 ignore the media-type filter,
        // while ids 3, 4, 5, 7 and 8 apply it along with the size filter.
        if (group.getId() == 1) {
            queryCode = String.format(query, new Object[]{"exclude_time = 0 AND delete_time_new = 0 " + sizeFilter, "(image.exclude_time = 0 AND delete_time_new = 0) " + sizeFilter});
        } else if (group.getId() == 3) {
            queryCode = String.format(query, new Object[]{"bucket_id = " + cameraDirHash + sortSql + sizeFilter, "(image.bucket_id = " + cameraDirHash + sortSql + sizeFilter + ")"});
        } else if (group.getId() == 5) {
            queryCode = String.format(query, new Object[]{"collect_time > 0 " + sortSql + sizeFilter, "image.collect_time > 0 " + sortSql + sizeFilter});
        } else if (group.getId() == 2) {
            queryCode = String.format(query, new Object[]{"media_type = 3 " + sizeFilter, "image.media_type = 3 " + sizeFilter});
        } else if (group.getId() == 7) {
            queryCode = String.format(query, new Object[]{"bucket_id = " + collagesDirHash + sortSql + sizeFilter, "(image.bucket_id = " + collagesDirHash + sortSql + sizeFilter + ")"});
        } else if (group.getId() == 4) {
            queryCode = String.format(query, new Object[]{"(bucket_id = " + screenshotsDirHash + " OR bucket_id = " + dcimScreenshotsDirHash + ")" + sortSql + sizeFilter, "(image.bucket_id = " + screenshotsDirHash + " OR image.bucket_id = " + dcimScreenshotsDirHash + ")" + sortSql + sizeFilter});
        } else if (group.getId() == 8) {
            queryCode = String.format(query, new Object[]{"bucket_id = " + downloadsDirHash + sortSql + sizeFilter, "(image.bucket_id = " + downloadsDirHash + sortSql + sizeFilter + ")"});
        }
        Cursor cursor = null;
        try {
            cursor = this.dbHelper.openDatabase().rawQuery(queryCode, null);
            // Only the first row is used, so if several images share the newest time, one of them
            // is picked. When nothing matches, the aggregate still returns one row, with count 0
            // and a null cover path.
            if (cursor != null && cursor.moveToNext()) {
                group.setCount(cursor.getInt(0));
                group.setPath(cursor.getString(1));
                group.setOrientation(cursor.getInt(2));
                group.setSize(cursor.getLong(3));
                group.setLastModify(StorageUtils.getParentModified(group.getPath()));
            }
        } catch (Exception e) {
        } finally {
            IoUtil.closeQuietly(cursor);
            this.dbHelper.closeDatabase();
        }
    }

    /**
     * Lists ordinary albums: one group per bucket of visible rows, filtered by media type and
     * size, with count, total size and a cover path, sorted by name ignoring case. The five fixed
     * folders are left out because fillGroupCover handles them separately.
     */
    public List<GroupEntity> getBucketGroups(int sort) {
        List<GroupEntity> groups = new ArrayList<>();
        String sortSql = mediaTypeFilterSql(sort);
        String sizeFileter = sizeFilterSql();
        String query = ("SELECT [bucket_id], [bucket_name], count([bucket_id]), [_data], [orientation], sum([_size]), [_time] FROM image WHERE exclude_time = 0 AND delete_time_new = 0" + sortSql) + " AND bucket_id != " + collagesDirHash + " AND bucket_id != " + screenshotsDirHash + " AND bucket_id != " + dcimScreenshotsDirHash + " AND bucket_id != " + cameraDirHash + " AND bucket_id != " + downloadsDirHash + sizeFileter;
        String query2 = query + " GROUP BY [bucket_id] HAVING _time = max(_time) ORDER BY [bucket_name] COLLATE NOCASE";
        Cursor cursor = null;
        try {
            cursor = this.dbHelper.openDatabase().rawQuery(query2, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    GroupEntity group = new GroupEntity();
                    group.setBucketId(cursor.getInt(0));
                    group.setBucketName(cursor.getString(1));
                    group.setCount(cursor.getInt(2));
                    group.setPath(cursor.getString(3));
                    group.setAlbumPath(StorageUtils.getParentPath(group.getPath()));
                    group.setOrientation(cursor.getInt(4));
                    group.setSize(cursor.getLong(5));
                    group.setDateAdded(cursor.getLong(6));
                    group.setLastModify(StorageUtils.getParentModified(group.getPath()));
                    groups.add(group);
                }
            }
        } catch (Exception e) {
        } finally {
            IoUtil.closeQuietly(cursor);
            this.dbHelper.closeDatabase();
        }

        return groups;
    }

    /**
     * Finds albums whose name contains the first key's text. It loads the matching visible rows
     * newest first, groups them by bucket, and returns one group per bucket with id 10, a cover
     * image, a count and a total size, sorted by name.
     */
    public List<GroupEntity> searchAlbums(List<BucketKey> keys) {
        String query;
        String[] args = null;
        List albumsList = new ArrayList();
        List<GroupEntity> albums = new ArrayList();
        Cursor cursor = null;
        int tmpAlbumId = 0;
        GroupEntity tmpAlbum = null;
        String likeStr = "";
        // With no keys, likeStr stays "", which every name contains, so every bucket with visible
        // rows is returned.
        if (keys == null || keys.size() <= 0) {
            query = "SELECT * FROM image WHERE exclude_time = 0 AND delete_time_new = 0";
        } else {
            // Only the first key takes part; any other keys in the list are ignored.
            likeStr = ((BucketKey) keys.get(0)).getName();
            query = "SELECT * , strftime('%Y.%m',date(_time/1000, 'unixepoch', 'localtime')) as date4 FROM image WHERE exclude_time = 0 AND delete_time_new = 0 AND bucket_name like ?";
            args = new String[]{"%" + likeStr + "%"};
        }
        query = query + " ORDER BY [_time] DESC, [last_modify] DESC";
        try {
            cursor = this.dbHelper.openDatabase().rawQuery(query, args);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (DefaultValues.FLAG_ONE) {
                        if (cursor.getLong(cursor.getColumnIndex("_size")) < 51200) {
                            continue;
                        }
                    }
                    ImageEntity image = new ImageEntity();
                    fillImageFromCursor(cursor, image);
                    albumsList.add(image);
                }
            }
        } catch (Exception e) {
        } finally {
            IoUtil.closeQuietly(cursor);
            this.dbHelper.closeDatabase();
        }

        // Sorting by bucket id in descending order puts each bucket's images next to each other,
        // so the loop below can group consecutive images.
        Collections.sort(albumsList, new Comparator<ImageEntity>() {
            public int compare(ImageEntity image1, ImageEntity image2) {
                if (image1.getBucketId() > image2.getBucketId()) {
                    return -1;
                }
                return image1.getBucketId() == image2.getBucketId() ? 0 : 1;
            }
        });
        long albumSize = 0;
        int count = 0;
        Iterator iterator = albumsList.iterator();

        while (true) {
            while (iterator.hasNext()) {
                ImageEntity image2 = (ImageEntity) iterator.next();
                int currentAlbumId = image2.getBucketId();
                // Collections.sort is stable, so within each bucket the rows keep their
                // newest-first order, and the first row seen becomes the album's cover.
                if (tmpAlbum == null || tmpAlbumId != currentAlbumId) {
                    String currentAlias = image2.getBucketName();
                    if (currentAlbumId == cameraDirHash) {
                        currentAlias = AppHolder.getInstance().getContext().getString(R.string.camera);
                    }

                    if (currentAlbumId == collagesDirHash) {
                        currentAlias = AppHolder.getInstance().getContext().getString(R.string.collages);
                    }

                    if (currentAlbumId == screenshotsDirHash || currentAlbumId == dcimScreenshotsDirHash) {
                        currentAlias =  AppHolder.getInstance().getContext().getString(R.string.screenshot);
                    }

                    // The name check runs against the display name, which for the camera, collage
                    // and screenshot folders is the localised resource string. A bucket that fails
                    // it is skipped row by row, because tmpAlbumId never takes its id.
                    if (!currentAlias.toLowerCase().contains(likeStr.toLowerCase())) {
                        continue;
                    }

                    tmpAlbum = new GroupEntity();
                    tmpAlbum.setId(10);
                    tmpAlbum.setBucketName(currentAlias);
                    tmpAlbum.setBucketId(currentAlbumId);
                    tmpAlbum.setPath(image2.getFilePath());
                    tmpAlbum.setOrientation(image2.getDuration());
                    albums.add(tmpAlbum);
                    tmpAlbumId = currentAlbumId;
                    albumSize = 0;
                    count = 0;
                }

                // Album size is the sum of the entities' sizes, which hold the _size column.
                albumSize += image2.getSize();
                tmpAlbum.setCount(++count);
                tmpAlbum.setSize(albumSize);
            }

            // The final order is by display name, ignoring case, which replaces the bucket-id
            // order used for grouping.
            Collections.sort(albums, new Comparator<GroupEntity>() {
                public int compare(GroupEntity group1, GroupEntity group2) {
                    return group1.getBucketName().compareToIgnoreCase(group2.getBucketName());
                }
            });
            return albums;
        }
    }

    /**
     * Lists ordinary albums, hidden ones included, for screens that must show both. Each group
     * gets a hidden flag and, from a second query per album, the number of media_type=1 rows and
     * the number of other rows.
     */
    public List<GroupEntity> getAlbumGroups() {
        List<GroupEntity> groups = new ArrayList<>();
        String sizeFilter = sizeFilterSql();
        // There is no exclude_time condition here, so hidden buckets are listed alongside visible
        // ones, while trashed rows are still left out.
        String query = ("SELECT [bucket_id], [bucket_name], count([bucket_id]), [_data], [orientation], sum([_size]), sum([exclude_time]), [_time] FROM image WHERE delete_time_new = 0") + " AND bucket_id != " + collagesDirHash + " AND bucket_id != " + screenshotsDirHash + " AND bucket_id != " + dcimScreenshotsDirHash + " AND bucket_id != " + cameraDirHash + " AND bucket_id != " + downloadsDirHash + sizeFilter;
        String query2 = query + " GROUP BY [bucket_id] HAVING _time = max(_time) ORDER BY [bucket_name] COLLATE NOCASE";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.dbHelper.openDatabase();
            cursor = db.rawQuery(query2, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    GroupEntity group = new GroupEntity();
                    group.setBucketId(cursor.getInt(0));
                    group.setBucketName(cursor.getString(1));
                    group.setCount(cursor.getInt(2));
                    group.setPath(cursor.getString(3));
                    group.setAlbumPath(StorageUtils.getParentPath(group.getPath()));
                    group.setOrientation(cursor.getInt(4));
                    group.setSize(cursor.getLong(5));
                    // A bucket counts as hidden when any of its untrashed rows has a nonzero
                    // exclude_time.
                    group.setHidden(cursor.getLong(6) != 0);
                    group.setDateAdded(cursor.getLong(7));
                    group.setLastModify(StorageUtils.getParentModified(group.getPath()));
                    groups.add(group);
                }
            }

            for (int i = 0; i < groups.size(); i++) {
                GroupEntity group2 = (GroupEntity) groups.get(i);
                // Like the count it is subtracted from, this count ignores exclude_time and
                // leaves out deleted rows.
                cursor = db.query("image", new String[]{"count([bucket_id])"}, "bucket_id=? AND media_type=1 AND delete_time_new = 0" + sizeFilter, new String[]{String.valueOf(group2.getBucketId())}, null, null, null, "1");
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        group2.setPosition(cursor.getInt(0));
                        // Position receives the media_type=1 count and rank the remainder. For
                        // example, a bucket of 10 rows with 7 such rows gets position 7 and rank
                        // 3.
                        group2.setRank(group2.getCount() - group2.getPosition());
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
        } finally {
            IoUtil.closeQuietly(cursor);
            this.dbHelper.closeDatabase();
        }
        return groups;
    }

    /**
     * Returns rows that have both coordinates set but no country yet, ignoring hidden, trash and
     * size filters, so that addresses can be filled in for them. Coordinates of exactly 0 are
     * treated as not set.
     */
    public List<ImageEntity> getImagesWithoutAddress() {
        List<ImageEntity> images = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = this.dbHelper.openDatabase().rawQuery("SELECT * FROM image WHERE longitude != 0 AND latitude != 0 AND address_country is null ", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImageEntity image = new ImageEntity();
                    fillImageFromCursor(cursor, image);
                    images.add(image);
                }
            }
        } catch (Exception e) {
        } finally {
            IoUtil.closeQuietly(cursor);
            this.dbHelper.closeDatabase();
        }

        return images;
    }

    /**
     * Returns every row newest first, hidden and trashed rows included. Only the optional size
     * filter is applied, and it is applied row by row in code, not in the SQL.
     */
    public List<ImageEntity> getAllImages() {
        List<ImageEntity> images = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = this.dbHelper.openDatabase().rawQuery("SELECT * FROM image ORDER BY [_time] DESC", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (DefaultValues.FLAG_ONE) {
                        if (cursor.getLong(cursor.getColumnIndex("_size")) < 51200) {
                            continue;
                        }
                    }
                    ImageEntity image = new ImageEntity();
                    fillImageFromCursor(cursor, image);
                    images.add(image);
                }
            }

        } catch (Exception e) {
        } finally {
            IoUtil.closeQuietly(cursor);
            this.dbHelper.closeDatabase();
        }

        return images;
    }

    /**
     * Returns the visible row for this path, or null when there is none or the row is hidden or
     * trashed. If several rows share the path, the last one read wins.
     */
    public ImageEntity getImageByPath(String path) {
        String query = "SELECT * FROM image WHERE exclude_time = 0 AND delete_time_new = 0 AND _data = ?";
        ImageEntity image = null;
        Cursor cursor = null;
        try {
            cursor = this.dbHelper.openDatabase().rawQuery(query, new String[]{path});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    image = new ImageEntity();
                    fillImageFromCursor(cursor, image);
                }
            }
        } catch (Exception e) {
        } finally {
            IoUtil.closeQuietly(cursor);
            this.dbHelper.closeDatabase();
        }

        return image;
    }

    /**
     * Returns all visible images newest first, filtered by media type. The optional size filter is
     * applied row by row, before each entity is built.
     */
    public List<ImageEntity> getImagesByType(int sort) {
        List<ImageEntity> images = new ArrayList<>();
        String query = String.format("SELECT * FROM image WHERE exclude_time = 0 AND delete_time_new = 0 %s ORDER BY [_time] DESC", new Object[]{mediaTypeFilterSql(sort)});
        Cursor cursor = null;
        try {
            cursor = this.dbHelper.openDatabase().rawQuery(query, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (DefaultValues.FLAG_ONE) {
                        if (cursor.getLong(cursor.getColumnIndex("_size")) < 51200) {
                            continue;
                        }
                    }
                    ImageEntity image = new ImageEntity();
                    fillImageFromCursor(cursor, image);
                    images.add(image);
                }
            }

        } catch (Exception e) {
        } finally {
            IoUtil.closeQuietly(cursor);
            this.dbHelper.closeDatabase();
        }

        return images;
    }

    /**
     * Returns the images of one group, newest first. The group's id selects the WHERE clause, and
     * any other id falls back to the group's bucket id. The visibility, media-type and size
     * filters are appended to whichever clause is chosen.
     */
    public List<ImageEntity> getGroupImages(GroupEntity groupEntity, int sort) {
        List<ImageEntity> images = new ArrayList<>();
        String[] args = null;
        String wherePhrase = "WHERE bucket_id = " + groupEntity.getBucketId();
        if (groupEntity.getId() == 1) {
            wherePhrase = "WHERE exclude_time = 0 AND delete_time_new = 0 ";
        } else if (groupEntity.getId() == 3) {
            wherePhrase = "WHERE bucket_id = " + cameraDirHash;
        } else if (groupEntity.getId() == 5) {
            wherePhrase = "WHERE collect_time > 0";
        } else if (groupEntity.getId() == 2) {
            wherePhrase = "WHERE media_type = 3";
        } else if (groupEntity.getId() == 7) {
            wherePhrase = "WHERE bucket_id = " + collagesDirHash;
        } else if (groupEntity.getId() == 6) {
            wherePhrase = "WHERE address = ?";
            args = new String[]{groupEntity.getBucketName()};
        } else if (groupEntity.getId() == 4) {
            wherePhrase = "WHERE (bucket_id = " + screenshotsDirHash + " OR bucket_id = " + dcimScreenshotsDirHash + ")";
        } else if (groupEntity.getId() == 8) {
            wherePhrase = "WHERE bucket_id = " + downloadsDirHash;
        } else if (groupEntity.getId() == 9) {
            // For the id 9 date groups built by getDateGroups, dateTaken is the upper bound and
            // timeStamp the lower one, both inclusive. The -1 set for this year becomes the
            // current time.
            long date = groupEntity.getDateTaken();
            if (date == -1) {
                date = System.currentTimeMillis();
            }
            wherePhrase = "WHERE _time <= " + date + " AND _time >= " + groupEntity.getTimeStamp();
        }
        // The appended conditions all begin with AND, so every branch above must leave a complete
        // WHERE clause for them to follow.
        String query = String.format("SELECT image.* FROM image %1$s ORDER BY [_time]DESC, [last_modify] DESC", new Object[]{(wherePhrase + mediaTypeFilterSql(sort)) + " AND exclude_time = 0 AND delete_time_new = 0 " + sizeFilterSql()});
        Cursor cursor = null;
        try {
            cursor = this.dbHelper.openDatabase().rawQuery(query, args);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImageEntity image = new ImageEntity();
                    fillImageFromCursor(cursor, image);
                    images.add(image);
                }
            }
        } catch (Exception e) {
        } finally {
            IoUtil.closeQuietly(cursor);
            this.dbHelper.closeDatabase();
        }
        return images;
    }

    /**
     * Returns the images of several selected groups at once. It joins one condition per group with
     * OR inside one parenthesis, then adds the visibility, media-type and size filters outside it.
     * For example, the camera group plus an album with bucket 42 gives WHERE (bucket_id=<camera
     * hash> OR bucket_id= 42) AND exclude_time = 0 and so on.
     */
    public List<ImageEntity> getImagesInGroups(List<GroupEntity> groupEntities, int sort) {
        List<ImageEntity> images = new ArrayList<>();
        String wherePhrase = "";
        for (int i = 0; i < groupEntities.size(); i++) {
            GroupEntity groupEntity = (GroupEntity) groupEntities.get(i);
            int id = groupEntity.getBucketId();
            // The collage and download groups are matched by their folder hashes, not by whatever
            // bucket id the entity carries.
            if (groupEntity.getId() == 7) {
                id = collagesDirHash;
            } else if (groupEntity.getId() == 8) {
                id = downloadsDirHash;
            }
            // Only the first group opens the parenthesis; every later group adds an OR term, and
            // the closing parenthesis is added when the query is built.
            if (i == 0) {
                if (groupEntity.getId() == 3) {
                    wherePhrase = "WHERE (bucket_id=" + cameraDirHash;
                } else if (groupEntity.getId() == 4) {
                    wherePhrase = "WHERE (bucket_id=" + screenshotsDirHash + " OR bucket_id=" + dcimScreenshotsDirHash;
                } else if (groupEntity.getId() == 2) {
                    wherePhrase = "WHERE (media_type = 3 AND exclude_time = 0 AND delete_time_new = 0";
                } else {
                    wherePhrase = "WHERE (bucket_id=" + id;
                }
            } else if (groupEntity.getId() == 3) {
                wherePhrase = wherePhrase + " OR bucket_id=" + cameraDirHash;
            } else if (groupEntity.getId() == 4) {
                wherePhrase = wherePhrase + " OR bucket_id=" + screenshotsDirHash + " OR bucket_id=" + dcimScreenshotsDirHash;
            } else if (groupEntity.getId() == 2) {
                // The exclude and delete conditions appended after the closing parenthesis apply
                // to every term.
                wherePhrase = wherePhrase + " OR media_type = 3 AND exclude_time = 0 AND delete_time_new = 0";
            } else {
                wherePhrase = wherePhrase + " OR bucket_id= " + id;
            }
        }
        // There is no ORDER BY clause, so the rows come back in whatever order SQLite returns
        // them.
        String query = "SELECT * FROM image " + (wherePhrase + ")") + " AND exclude_time = 0 AND delete_time_new = 0 " + mediaTypeFilterSql(sort) + sizeFilterSql();
        Cursor cursor = null;
        try {
            cursor = this.dbHelper.openDatabase().rawQuery(query, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImageEntity image = new ImageEntity();
                    fillImageFromCursor(cursor, image);
                    images.add(image);
                }
            }


        } catch (Exception e) {
        } finally {
            IoUtil.closeQuietly(cursor);
            this.dbHelper.closeDatabase();
        }
        return images;
    }

    /**
     * Free-text search over visible rows. The first key's text is matched against the path, the
     * full address and three day-level date strings. Each later key narrows the result according
     * to its bucketId. Rows come back newest first, after the optional size filter.
     */
    public List<ImageEntity> searchImages(List<BucketKey> keys) {
        ImageEntity image;
        List<ImageEntity> images = new ArrayList();
        List<String> args = new ArrayList<>();
        String wherePhrase = "";
        String query = null;
        Cursor cursor = null;
        int isVideo = 0;

        for (int i = 0; i < keys.size(); ++i) {
            BucketKey key = (BucketKey) keys.get(i);
            String str = key.getName();
            if (i == 0) {
                // The date aliases render _time in local time: date1 as digits with no separators,
                // date2 with dashes, date3 with dots, and date4 as year.month only. SQLite allows
                // these aliases in the WHERE clause, so a search for the text of a day's date
                // matches that day.
                wherePhrase = "SELECT * ,strftime('%Y%m%d',date(_time/1000, 'unixepoch', 'localtime')) as date1 ,strftime('%Y-%m-%d',date(_time/1000, 'unixepoch', 'localtime')) as date2 ,strftime('%Y.%m.%d',date(_time/1000, 'unixepoch', 'localtime')) as date3, strftime('%Y.%m',date(_time/1000, 'unixepoch', 'localtime')) as date4 FROM image WHERE (exclude_time = 0 AND delete_time_new = 0 AND (_data like ? OR full_address like ? OR date1 like ? OR date2 like ? OR date3 like ?)";
                String likeStr = "%" + str + "%";
                // one argument for each of the five LIKE clauses
                for (int j = 0; j < 5; j++) {
                    args.add(likeStr);
                }
            } else if (key.getBucketId() == 1) {
                wherePhrase = wherePhrase + " AND date4 = ?";
                args.add(str);
            } else if (key.getBucketId() == 2) {
                wherePhrase = wherePhrase + " AND address = ?";
                args.add(str);
            } else if (key.getBucketId() == 4) {
                wherePhrase = wherePhrase + " AND media_type = 1";
            } else if (key.getBucketId() == 3) {
                wherePhrase = wherePhrase + " AND media_type = 3";
            } else if (key.getBucketId() == 5) {
                // This key adds no SQL. Rows are instead kept in the loop below only when
                // StorageUtils.isGif accepts their path.
                isVideo = 1;
            }
        }

        query = wherePhrase + ") ORDER BY [_time] DESC, [last_modify] DESC";

        try {
            cursor = this.dbHelper.openDatabase().rawQuery(query, args.toArray(new String[0]));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (!DefaultValues.FLAG_ONE || cursor.getLong(cursor.getColumnIndex("_size")) >= 51200L) {
                        image = new ImageEntity();
                        fillImageFromCursor(cursor, image);
                        if (isVideo == 0 || StorageUtils.isGif(image.getFilePath())) {
                            images.add(image);
                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            IoUtil.closeQuietly(cursor);
            this.dbHelper.closeDatabase();
        }

        return images;
    }

    /**
     * Counts visible rows, filtered by media type only. The size filter is not applied, so the
     * count can be higher than the number of rows the list queries return.
     */
    public int countImages(int sort) {
        String query = "SELECT count([bucket_id]) FROM image WHERE exclude_time = 0 AND delete_time_new = 0 " + mediaTypeFilterSql(sort);
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = this.dbHelper.openDatabase().rawQuery(query, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
        } finally {
            IoUtil.closeQuietly(cursor);
            this.dbHelper.closeDatabase();
        }

        return count;
    }

    /**
     * Returns all visible images, filtered by media type and size, split into sections named by
     * TimeGroupHelper. The rows come newest first, and each section holds one run of rows whose
     * section name is the same.
     */
    public List<ImageGroupEntity> getImageGroupsByDate(int sort) {
        List<ImageGroupEntity> imageGroupEntities = new ArrayList<>();
        String query = String.format("SELECT image.*, date(_time/1000, 'unixepoch', 'localtime') as date FROM image WHERE exclude_time = 0 AND delete_time_new = 0 %s ORDER BY [_time] DESC, [last_modify] DESC", mediaTypeFilterSql(sort));
        ImageGroupEntity currentGroup = null;
        Cursor cursor = null;
        try {
            cursor = this.dbHelper.openDatabase().rawQuery(query, null);
            if (cursor != null) {
                TimeGroupHelper helper = new TimeGroupHelper(AppHolder.getInstance().getContext());
                String tName = null;
                while (cursor.moveToNext()) {
                    if (!DefaultValues.FLAG_ONE || cursor.getLong(cursor.getColumnIndex("_size")) >= 51200L) {
                        ImageEntity image = new ImageEntity();
                        fillImageFromCursor(cursor, image);
                        String name = helper.getTimeGroupName(image.getDateTaken());
                        // A new section starts whenever the name differs from the previous row's,
                        // so a name that appears again after a different one forms a separate
                        // section.
                        if (currentGroup == null || !name.equals(tName)) {
                            currentGroup = new ImageGroupEntity();
                            imageGroupEntities.add(currentGroup);
                            tName = name;
                        }
                        currentGroup.setName(name);
                        currentGroup.getImages().add(image);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            IoUtil.closeQuietly(cursor);
            this.dbHelper.closeDatabase();
        }
        return imageGroupEntities;
    }

    /**
     * Builds the same per-group WHERE clauses as getGroupImages, then splits the rows into time
     * sections as getImageGroupsByDate does. Here the size filter is applied row by row, not in
     * the SQL.
     */
    public List<ImageGroupEntity> getImageGroupsInGroup(GroupEntity groupEntity, int sort) {
        String wherePhrase;
        String[] args = null;
        List<ImageGroupEntity> imageGroupEntities = new ArrayList<>();
        wherePhrase = "WHERE bucket_id = " + groupEntity.getBucketId();
        if (groupEntity.getId() == 1) {
            wherePhrase = "WHERE exclude_time = 0 AND delete_time_new = 0 ";
        } else if (groupEntity.getId() == 3) {
            wherePhrase = "WHERE bucket_id = " + cameraDirHash;
        } else if (groupEntity.getId() == 5) {
            wherePhrase = "WHERE collect_time > 0";
        } else if (groupEntity.getId() == 2) {
            wherePhrase = "WHERE media_type = 3";
        } else if (groupEntity.getId() == 7) {
            wherePhrase = "WHERE bucket_id = " + collagesDirHash;
        } else if (groupEntity.getId() == 6) {
            wherePhrase = "WHERE address = ?";
            args = new String[]{groupEntity.getBucketName()};
        } else if (groupEntity.getId() == 4) {
            wherePhrase = "WHERE (bucket_id = " + screenshotsDirHash + " OR bucket_id = " + dcimScreenshotsDirHash + ")";
        } else if (groupEntity.getId() == 8) {
            wherePhrase = "WHERE bucket_id = " + downloadsDirHash;
        } else if (groupEntity.getId() == 9) {
            long date = groupEntity.getDateTaken();
            if (date == -1) {
                date = System.currentTimeMillis();
            }
            wherePhrase = "WHERE _time <= " + date + " AND _time >= " + groupEntity.getTimeStamp();
        }
        String query = String.format("SELECT image.* FROM image %1$s ORDER BY [_time] DESC, [last_modify] DESC", new Object[]{wherePhrase + mediaTypeFilterSql(sort) + " AND exclude_time = 0 AND delete_time_new = 0 "});
        ImageGroupEntity currentGroup = null;
        Cursor cursor = null;
        try {
            cursor = this.dbHelper.openDatabase().rawQuery(query, args);
            if (cursor != null) {
                TimeGroupHelper helper = new TimeGroupHelper(AppHolder.getInstance().getContext());
                String tName = null;
                while (cursor.moveToNext()) {
                    if (!DefaultValues.FLAG_ONE || cursor.getLong(cursor.getColumnIndex("_size")) >= 51200L) {
                        ImageEntity image = new ImageEntity();
                        fillImageFromCursor(cursor, image);
                        String name = helper.getTimeGroupName(image.getDateTaken());
                        if (currentGroup == null || !name.equals(tName)) {
                            currentGroup = new ImageGroupEntity();
                            imageGroupEntities.add(currentGroup);
                            tName = name;
                        }
                        currentGroup.setName(name);
                        currentGroup.getImages().add(image);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            IoUtil.closeQuietly(cursor);
            this.dbHelper.closeDatabase();
        }
        return imageGroupEntities;
    }

    /**
     * Splits the images of one group into time sections, as getImageGroupsInGroup does. For the
     * all-images group (id 1) and group id 2, rows from the bucket albumId are left out. Ids 6 and
     * 9 have no branch here, so those groups fall back to matching their bucket id.
     */
    public List<ImageGroupEntity> getImageGroupsExcluding(GroupEntity groupEntity, int albumId, int sort) {
        List<ImageGroupEntity> imageGroupEntities = new ArrayList<>();
        String wherePhrase = "WHERE bucket_id = " + groupEntity.getBucketId();
        if (groupEntity.getId() == 1) {
            wherePhrase = "WHERE bucket_id != " + albumId;
        } else if (groupEntity.getId() == 3) {
            wherePhrase = "WHERE bucket_id = " + cameraDirHash;
        } else if (groupEntity.getId() == 5) {
            wherePhrase = "WHERE collect_time > 0";
        } else if (groupEntity.getId() == 2) {
            wherePhrase = "WHERE media_type = 3 AND bucket_id != " + albumId;
        } else if (groupEntity.getId() == 7) {
            wherePhrase = "WHERE bucket_id = " + collagesDirHash;
        } else if (groupEntity.getId() == 4) {
            wherePhrase = "WHERE (bucket_id = " + screenshotsDirHash + " OR bucket_id = " + dcimScreenshotsDirHash + ")";
        } else if (groupEntity.getId() == 8) {
            wherePhrase = "WHERE bucket_id = " + downloadsDirHash;
        }
        String query = String.format("SELECT image.* FROM image %1$s ORDER BY [_time] DESC, [last_modify] DESC", new Object[]{wherePhrase + mediaTypeFilterSql(sort) + " AND exclude_time = 0 AND delete_time_new = 0 "});
        ImageGroupEntity currentGroup = null;
        Cursor cursor = null;
        try {
            cursor = this.dbHelper.openDatabase().rawQuery(query, null);
            if (cursor != null) {
                TimeGroupHelper helper = new TimeGroupHelper(AppHolder.getInstance().getContext());
                String tName = null;
                while (cursor.moveToNext()) {
                    if (!DefaultValues.FLAG_ONE || cursor.getLong(cursor.getColumnIndex("_size")) >= 51200L) {
                        ImageEntity image = new ImageEntity();
                        fillImageFromCursor(cursor, image);
                        String name = helper.getTimeGroupName(image.getDateTaken());
                        if (currentGroup == null || !name.equals(tName)) {
                            currentGroup = new ImageGroupEntity();
                            imageGroupEntities.add(currentGroup);
                            tName = name;
                        }
                        currentGroup.setName(name);
                        currentGroup.getImages().add(image);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            IoUtil.closeQuietly(cursor);
            this.dbHelper.closeDatabase();
        }
        return imageGroupEntities;
    }

    /**
     * Splits every visible image outside one bucket into time sections. The excluded bucket id is
     * passed as a bound argument, and the media-type fragment follows it.
     */
    public List<ImageGroupEntity> getImageGroupsExcludingBucket(int excludeAlbumId, int sort) {
        List<ImageGroupEntity> imageGroupEntities = new ArrayList<>();
        String query = String.format("SELECT image.*, date(_time/1000, 'unixepoch', 'localtime') as date FROM image WHERE exclude_time = 0 AND delete_time_new = 0 AND bucket_id != ? %s ORDER BY [_time] DESC, [last_modify] DESC", new Object[]{mediaTypeFilterSql(sort)});
        ImageGroupEntity currentGroup = null;
        Cursor cursor = null;
        try {
            cursor = this.dbHelper.openDatabase().rawQuery(query, new String[]{String.valueOf(excludeAlbumId)});
            if (cursor != null) {
                TimeGroupHelper helper = new TimeGroupHelper(AppHolder.getInstance().getContext());
                String tName = null;
                while (cursor.moveToNext()) {
                    if (!DefaultValues.FLAG_ONE || cursor.getLong(cursor.getColumnIndex("_size")) >= 51200L) {
                        ImageEntity image = new ImageEntity();
                        fillImageFromCursor(cursor, image);
                        String name = helper.getTimeGroupName(image.getDateTaken());
                        if (currentGroup == null || !name.equals(tName)) {
                            currentGroup = new ImageGroupEntity();
                            imageGroupEntities.add(currentGroup);
                            tName = name;
                        }
                        currentGroup.setName(name);
                        currentGroup.getImages().add(image);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            IoUtil.closeQuietly(cursor);
            this.dbHelper.closeDatabase();
        }
        return imageGroupEntities;
    }
}
