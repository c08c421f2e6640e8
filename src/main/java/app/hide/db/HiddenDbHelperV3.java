/*
 * Opens the version-3 hide database `.db`, which `HiddenImageDao` places in the per-package hide
 * folder. On first creation it builds the table, loads entries from `HiddenImageLoader`, and then
 * merges rows from the version-2 database in the shared hide folder, letting those rows replace
 * any row with the same file path. Upgrades from older versions add the `media_type` and
 * `collect_time` columns in place.
 */
package app.hide.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.hidden.HiddenImageLoader;

import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.AppHolder;

import java.util.List;

public class HiddenDbHelperV3 extends SQLiteOpenHelper {

    public HiddenDbHelperV3(Context context) {
        super(context, ".db", null, 3);
    }

    private void createTable(SQLiteDatabase db) {
        // The `data` column is `UNIQUE NOT NULL` here too, which is what lets the REPLACE conflict
        // mode in `importFromBackup` overwrite rows by file path.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS hide (" +
                        "  _id INTEGER DEFAULT 0," +
                        "  bucketId  INTEGER DEFAULT 0," +
                        "  bucketName TEXT," +
                        "  dateTaken INTEGER NOT NULL," +
                        "  data TEXT UNIQUE NOT NULL," +
                        "  width INTEGER DEFAULT 0," +
                        "  height INTEGER DEFAULT 0," +
                        "  longitude REAL DEFAULT 0," +
                        "  latitude REAL DEFAULT 0," +
                        "  size INTEGER DEFAULT 0," +
                        "  location TEXT," +
                        "  country TEXT," +
                        "  admin_area TEXT," +
                        "  sub_admin_area TEXT," +
                        "  locality TEXT," +
                        "  sub_locality TEXT," +
                        "  thoroughfare TEXT," +
                        "  fullAddress TEXT," +
                        "  media_type INTEGER DEFAULT 1," +
                        "  orientation INTEGER DEFAULT 0," +
                        "  duration INTEGER DEFAULT 0," +
                        "  collect_time INTEGER DEFAULT 0," +
                        "  encryptTime INTEGER DEFAULT 0," +
                        "  trashTime INTEGER DEFAULT 0," +
                        "  tempEncryptAlbum TEXT)"
        );
    }

    private void importFromLegacy(SQLiteDatabase db) {
        List<ImageEntity> images = HiddenImageLoader.loadHiddenImages();
        // Same import as in `HiddenDbHelperV2`: a plain insert, so a repeated path fails for that
        // entity alone and the rest still go in.
        if (images.isEmpty()) return;
        try {
            db.beginTransaction();
            for (ImageEntity entity : images) {
                db.insert("hide", null, HiddenImageDao.getInstance().toContentValues(entity));
            }
            db.setTransactionSuccessful();
        } catch (SQLException ignored) {
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    // Copies the rows of the older database kept in the shared hide folder
    private void importFromBackup(SQLiteDatabase db) {
        // The version-2 helper gets `HiddenFileContext`, so this opens `.db` in the shared hide
        // folder, running that helper's own `onCreate` or `onUpgrade` first when needed.
        HiddenDbHelperV2 version2Helper = new HiddenDbHelperV2(new HiddenFileContext(AppHolder.getInstance().getContext()));
        SQLiteDatabase version2 = version2Helper.getWritableDatabase();
        // `queryAll` closes `version2` in its finally block and skips rows whose file is gone, so
        // only entries with existing files are copied.
        List<ImageEntity> images = HiddenImageDao.getInstance().queryAll(version2);
        if (images.isEmpty()) return;
        try {
            db.beginTransaction();
            for (ImageEntity entity : images) {
                // `CONFLICT_REPLACE` lets a backup row overwrite a legacy row with the same path.
                // For example, a file imported from `HiddenImageLoader` that is also in version 2
                // ends up with the version-2 values.
                db.insertWithOnConflict("hide", null, HiddenImageDao.getInstance().toContentValues(entity), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (SQLException ignored) {
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Order matters: the table comes first, then the legacy rows, then the backup, so backup
        // rows win on matching paths.
        createTable(db);
        importFromLegacy(db);
        importFromBackup(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A file at version 1 runs both blocks, while a file at version 2 runs only the second.
        // `media_type` is added with default 1, then rows whose `fileInfoType` is 1 get 3, the
        // value `toContentValues` writes for non-image entries.
        if (oldVersion < 2) {
            db.execSQL("alter table hide add column media_type INTEGER DEFAULT 1 ");
            db.execSQL("UPDATE hide SET media_type = 3 WHERE fileInfoType = 1 ");
        }
        if (oldVersion < 3) {
            db.execSQL("alter table hide add column collect_time INTEGER DEFAULT 0 ");
        }
    }
}
