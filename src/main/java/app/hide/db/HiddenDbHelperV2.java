/*
 * Opens the version-2 hide database, a file named `.db` placed wherever the given context puts
 * database files; `HiddenDbHelperV3` passes `HiddenFileContext`, which puts it in the shared hide
 * folder. On creation the helper builds the full hide table and fills it from `HiddenImageLoader`.
 * Upgrading from version 1 adds six address columns.
 */
package app.hide.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.hidden.HiddenImageLoader;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

public class HiddenDbHelperV2 extends SQLiteOpenHelper {

    public HiddenDbHelperV2(Context context) {
        // Version 2 makes `SQLiteOpenHelper` call `onCreate` for a missing file and `onUpgrade`
        // for a file stored at version 1.
        super(context, ".db", null, 2);
    }

    private void createTable(SQLiteDatabase db) {
        // `IF NOT EXISTS` keeps the statement harmless on an existing table. The `data` column
        // holds the file path and is `UNIQUE NOT NULL`, so there is at most one row per file.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS hide (" +
                        "  _id INTEGER DEFAULT 0," +
                        "  bucketId  INTEGER DEFAULT 0," +
                        "  bucketName TEXT," +
                        "  title TEXT," +
                        "  displayName TEXT," +
                        "  mimeType TEXT," +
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
                        "  fileInfoType INTEGER DEFAULT 1," +
                        "  orientation INTEGER DEFAULT 0," +
                        "  duration INTEGER DEFAULT 0," +
                        "  resolution TEXT," +
                        "  bookmark TEXT," +
                        "  isPrivate TEXT," +
                        "  dateAdded INTEGER DEFAULT 0," +
                        "  albumId INTEGER DEFAULT 0," +
                        "  album TEXT," +
                        "  artist TEXT," +
                        "  genres TEXT," +
                        "  folderPath TEXT," +
                        "  encryptTime INTEGER DEFAULT 0," +
                        "  trashTime INTEGER DEFAULT 0," +
                        "  recentPlayTime INTEGER DEFAULT 0," +
                        "  rememberTime INTEGER DEFAULT 0," +
                        "  isEncryptFile INTEGER DEFAULT 0," +
                        "  tempEncryptAlbum TEXT)"
        );
    }

    private void importFromLegacy(SQLiteDatabase db) {
        // Called only from `onCreate`, so entries from `HiddenImageLoader` are copied once, when
        // this database file is first created.
        List<ImageEntity> images = HiddenImageLoader.loadHiddenImages();
        // Nothing to import, so return before opening a transaction.
        if (images.isEmpty()) return;
        try {
            db.beginTransaction();
            for (ImageEntity entity : images) {
                // A plain insert reports a constraint failure by returning -1 rather than
                // throwing, for example a second entity with the same path. Such duplicates are
                // skipped and the loop goes on.
                db.insert("hide", null, HiddenImageDao.getInstance().toContentValues(entity));
            }
            // Marks the batch for commit; if an `SQLException` escapes before this line,
            // `endTransaction` rolls all the inserts back.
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
        // The table must exist before the import inserts into it.
        createTable(db);
        importFromLegacy(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a file at version 1 gets these ALTERs. A freshly created table already has the six
        // address columns, and `onUpgrade` is not called for it.
        if (oldVersion < 2) {
            db.execSQL("alter table hide add column country TEXT");
            db.execSQL("alter table hide add column admin_area TEXT");
            db.execSQL("alter table hide add column sub_admin_area TEXT");
            db.execSQL("alter table hide add column locality TEXT");
            db.execSQL("alter table hide add column sub_locality TEXT");
            db.execSQL("alter table hide add column thoroughfare TEXT");
        }
    }
}
