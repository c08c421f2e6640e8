/*
 * Reads and writes the hide table of the version-3 database that `HiddenDbHelperV3` keeps in the
 * per-package hide folder, through one shared instance. Query and update methods other than
 * `queryAll` open the database through `DatabaseHolder` and call `closeDatabase` in finally, while
 * `queryAll` works on a database the caller passes in. Rows become `ImageEntity` objects through
 * `readEntity` and go back through `toContentValues`, matched by the unique `data` column that
 * holds the file path. Reads skip rows whose file is gone, and `trashTime` 0 marks visible rows
 * while a positive value marks trashed ones. The query and update methods swallow every exception,
 * leaving a shorter or empty list, or no change.
 */
package app.hide.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.AppHolder;
import com.lb.library.FileUtil;
import com.lb.library.IoUtil;
import com.lb.library.database.DatabaseHolder;

import java.util.ArrayList;
import java.util.List;

public class HiddenImageDao {
    /**
     * Created lazily by `getInstance`. The constructor only builds helpers, so the database itself
     * opens on the first query or update.
     */
    private static HiddenImageDao instance;

    public static HiddenImageDao getInstance() {
        if (instance == null) {
            synchronized (HiddenImageDao.class) {
                if (instance == null) {
                    instance = new HiddenImageDao();
                }
            }
        }
        return instance;
    }

    private final DatabaseHolder dbHelper;

    private HiddenImageDao() {
        // `HiddenDbContext` places the version-3 file in the per-package hide folder.
        // `DatabaseHolder` wraps the helper and supplies the `openDatabase` and `closeDatabase`
        // calls that each method pairs.
        HiddenDbHelperV3 v3 = new HiddenDbHelperV3(new HiddenDbContext(AppHolder.getInstance().getContext()));
        dbHelper = new DatabaseHolder(v3);
    }

    private void readEntity(Cursor cursor, ImageEntity entity) {
        // Any exception stops the copy at that column, and the entity keeps only the fields set
        // before it.
        try {
            entity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            entity.setBucketId((int) cursor.getLong(cursor.getColumnIndex("bucketId")));
            entity.setBucketName(cursor.getString(cursor.getColumnIndex("bucketName")));
            entity.setDateTaken(cursor.getLong(cursor.getColumnIndex("dateTaken")));
            entity.setFilePath(cursor.getString(cursor.getColumnIndex("data")));
            entity.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
            entity.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
            entity.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
            entity.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
            entity.setType(cursor.getInt(cursor.getColumnIndex("media_type")));
            entity.setSize(cursor.getLong(cursor.getColumnIndex("size")));
            entity.setTown(cursor.getString(cursor.getColumnIndex("location")));
            entity.setFullAddress(cursor.getString(cursor.getColumnIndex("fullAddress")));
            entity.setDuration(cursor.getInt(cursor.getColumnIndex("orientation")));
            entity.setTimestamp(cursor.getLong(cursor.getColumnIndex("duration")));
            entity.setFavoriteTime(cursor.getLong(cursor.getColumnIndex("collect_time")));
            entity.setHideTime(cursor.getLong(cursor.getColumnIndex("encryptTime")));
            entity.setDeleteTime(cursor.getLong(cursor.getColumnIndex("trashTime")));
            entity.setAlbumName(cursor.getString(cursor.getColumnIndex("tempEncryptAlbum")));
        } catch (Exception ignored) {}
    }

    /**
     * Moves entries into or out of the trash by path in one transaction. `trash` true stamps the
     * current time in milliseconds and false writes 0, the value `queryVisible` and `queryByAlbum`
     * require and `queryTrashed` excludes.
     */
    public void setTrashTime(List<ImageEntity> imageEntityList, boolean trash) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.openDatabase();
            db.beginTransaction();
            for (ImageEntity entity : imageEntityList) {
                // Each entity is matched by its file path in `data`; a path with no row changes
                // nothing.
                db.execSQL("UPDATE hide set trashTime = ? where data = ?", new String[]{String.valueOf(trash ? System.currentTimeMillis() : 0), entity.getFilePath()});
            }
            db.setTransactionSuccessful();
        } catch (Exception ignored) {
        } finally {
            if (db != null) {
                // If an exception skipped `setTransactionSuccessful`, `endTransaction` rolls back
                // every update of the batch.
                db.endTransaction();
            }
            dbHelper.closeDatabase();
        }
    }

    /**
     * Builds the row for one entity, keyed by the file path in `data`; `insert`,
     * `importFromLegacy` and `importFromBackup` all write through it.
     */
    public ContentValues toContentValues(ImageEntity imageEntity) {
        ContentValues values = new ContentValues();
        values.put("_id", imageEntity.getId());
        values.put("bucketId", imageEntity.getBucketId());
        values.put("bucketName", imageEntity.getBucketName());
        values.put("dateTaken", imageEntity.getDateTaken());
        values.put("data", imageEntity.getFilePath());
        values.put("width", imageEntity.getWidth());
        values.put("height", imageEntity.getHeight());
        values.put("latitude", imageEntity.getLatitude());
        values.put("longitude", imageEntity.getLongitude());
        values.put("size", imageEntity.getSize());
        values.put("location", imageEntity.getTown());
        values.put("fullAddress", imageEntity.getAddress());
        // An entity whose `isImageType` is true is stored as 1; any other entity is stored as 3.
        values.put("media_type", imageEntity.isImageType() ? 1 : 3);
        values.put("orientation", imageEntity.getDuration());
        values.put("duration", imageEntity.getTimestamp());
        values.put("collect_time", imageEntity.getFavoriteTime());
        values.put("encryptTime", imageEntity.getTime());
        values.put("trashTime", imageEntity.getDeleteTime());
        values.put("tempEncryptAlbum", imageEntity.getAlbumName());
        return values;
    }

    /**
     * Removes the row whose `data` equals `path`; a path with no row deletes nothing.
     */
    public void deleteByPath(String path) {
        try {
            SQLiteDatabase db = dbHelper.openDatabase();
            db.delete("hide", "data = ?", new String[]{path});
        } catch (Exception ignored) {
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * The argument is matched against `tempEncryptAlbum`. Only rows with `trashTime` 0 come back,
     * newest `encryptTime` first.
     */
    public List<ImageEntity> queryByAlbum(String path) {
        List<ImageEntity> list = new ArrayList<>();
        Cursor query = null;
        try {
            SQLiteDatabase db = dbHelper.openDatabase();
            query = db.rawQuery("SELECT * from hide WHERE tempEncryptAlbum = ? AND trashTime = 0 ORDER BY encryptTime DESC", new String[]{path});
            if (query != null) {
                while (query.moveToNext()) {
                    ImageEntity entity = new ImageEntity();
                    readEntity(query, entity);
                    // Rows whose file no longer exists are left out of the result but stay in the
                    // table.
                    if (!FileUtil.exists(entity.getFilePath())) {
                        continue;
                    }
                    list.add(entity);
                }
            }
        } catch (Exception ignored) {
        } finally {
            IoUtil.closeQuietly(query);
            dbHelper.closeDatabase();
        }
        return list;
    }

    /**
     * Works on the database it is given and returns every row, with no trash or album filter;
     * `HiddenDbHelperV3` uses it to read the version-2 file.
     */
    public List<ImageEntity> queryAll(SQLiteDatabase db) {
        List<ImageEntity> list = new ArrayList<ImageEntity>();
        Cursor query = null;
        try {
            query = db.rawQuery("SELECT * from hide", null);
            if (query != null) {
                while (query.moveToNext()) {
                    ImageEntity entity = new ImageEntity();
                    readEntity(query, entity);
                    if (!FileUtil.exists(entity.getFilePath())) {
                        continue;
                    }
                    list.add(entity);
                }
            }
        } catch (Exception ignored) {
        } finally {
            IoUtil.closeQuietly(query);
            // The passed database is closed here, so callers must not use it afterwards.
            IoUtil.closeQuietly(db);
        }
        return list;
    }

    /**
     * Returns untrashed rows whose file exists, newest `encryptTime` first. With `noAlbum` true,
     * rows with a non-empty album name are dropped too; for example, a row in album A appears for
     * false and not for true.
     */
    public List<ImageEntity> queryVisible(boolean noAlbum) {
        List<ImageEntity> list = new ArrayList<>();
        Cursor query = null;
        try {
            SQLiteDatabase db = dbHelper.openDatabase();
            query = db.rawQuery("SELECT * from hide WHERE trashTime = 0 ORDER BY encryptTime DESC", null);
            if (query != null) {
                while (query.moveToNext()) {
                    ImageEntity entity = new ImageEntity();
                    readEntity(query, entity);
                    if (!FileUtil.exists(entity.getFilePath()) || (noAlbum && !TextUtils.isEmpty(entity.getAlbumName()))) {
                        continue;
                    }
                    list.add(entity);
                }
            }
        } catch (Exception ignored) {
        } finally {
            IoUtil.closeQuietly(query);
            dbHelper.closeDatabase();
        }
        return list;
    }

    public List<ImageEntity> queryTrashed() {
        List<ImageEntity> list = new ArrayList<>();
        Cursor query = null;
        try {
            SQLiteDatabase db = dbHelper.openDatabase();
            // Trashed rows are those with `trashTime` above 0, listed with the most recently
            // trashed first.
            query = db.rawQuery("SELECT * from hide WHERE trashTime > 0 ORDER BY trashTime DESC", null);
            if (query != null) {
                while (query.moveToNext()) {
                    ImageEntity entity = new ImageEntity();
                    readEntity(query, entity);
                    if (!FileUtil.exists(entity.getFilePath())) {
                        continue;
                    }
                    list.add(entity);
                }
            }
        } catch (Exception ignored) {
        } finally {
            IoUtil.closeQuietly(query);
            dbHelper.closeDatabase();
        }
        return list;
    }

    public void insert(ImageEntity imageEntity) {
        try {
            SQLiteDatabase db = dbHelper.openDatabase();
            // `CONFLICT_REPLACE` turns this into an upsert by path: an existing row with the same
            // `data` is deleted and the new one is written.
            db.insertWithOnConflict("hide", null, toContentValues(imageEntity), SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception ignored) {
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Sets `tempEncryptAlbum` for each entity's path in one transaction and reports whether at
     * least one row changed. For example, three entities of which only one has a row returns true.
     */
    public boolean setAlbum(List<ImageEntity> imageEntityList, String album) {
        int count = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.openDatabase();
            db.beginTransaction();
            for (ImageEntity entity : imageEntityList) {
                ContentValues values = new ContentValues();
                values.put("tempEncryptAlbum", album);
                int num = db.update("hide", values, "[data] = ?", new String[]{String.valueOf(entity.getFilePath())});
                if (num > 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception ignored) {
        } finally {
            IoUtil.endTransaction(db);
            dbHelper.closeDatabase();
        }
        return count > 0;
    }

    /**
     * Writes the new orientation together with the entity's current width and height to the row
     * with the same path; no other column changes.
     */
    public void updateRotation(ImageEntity entity, int orientation) {
        try {
            SQLiteDatabase db = dbHelper.openDatabase();
            ContentValues values = new ContentValues();
            values.put("orientation", orientation);
            values.put("width", entity.getWidth());
            values.put("height", entity.getHeight());
            db.update("hide", values, "[data] = ?", new String[]{String.valueOf(entity.getFilePath())});
        } catch (Exception ignored) {
        } finally {
            dbHelper.closeDatabase();
        }
    }
}
