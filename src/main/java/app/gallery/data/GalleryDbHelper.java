/*
 * SQLite helper for gallery.db, which holds the image, album and privacy tables at schema version
 * 9. onCreate builds the full current schema in one go. onUpgrade brings older files forward
 * through independent version checks that all run in sequence. An upgraded file can differ from a
 * fresh one: it has the extra delete_time column, its full_address default is 'unknow_address',
 * and its album type default is 0 when upgraded from version 2 or 3.
 */
package app.gallery.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GalleryDbHelper extends SQLiteOpenHelper {

    public GalleryDbHelper(Context context) {
        // Raising this number makes the framework call onUpgrade with the stored version, so each
        // new schema step needs its own guard there.
        super(context, "gallery.db", null, 9);
    }

    private void createAlbumTable(SQLiteDatabase db) {
        // album_path is unique, so each folder has at most one row. The sort column defaults to
        // 9999.
        db.execSQL("CREATE TABLE IF NOT EXISTS album ( " + " _id INTEGER PRIMARY KEY AUTOINCREMENT, " + " album_path TEXT UNIQUE NOT NULL, " + " album_name TEXT NOT NULL, " + " sort INTEGER DEFAULT 9999, "
                + " type INTEGER DEFAULT 1)");
    }

    private void createImageTable(SQLiteDatabase db) {
        // The image table has no primary key. The unique, non-null _data path identifies each row,
        // and _id defaults to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS image (" + " _id INTEGER DEFAULT 0," + " _data TEXT UNIQUE NOT NULL," + " _size INTEGER DEFAULT 0," + " _time INTEGER NOT NULL," + " last_modify INTEGER NOT NULL,"
                + " longitude REAL DEFAULT 0," + " latitude REAL DEFAULT 0," + " address_country TEXT," + " address_admin_area TEXT," + " address_sub_admin_area TEXT," + " address_locality TEXT,"
                + " address_sub_locality TEXT," + " address_thoroughfare TEXT," + " address TEXT," + " full_address TEXT," + " media_type INTEGER DEFAULT 1,"
                + " bucket_id  INTEGER DEFAULT 0," + " bucket_name TEXT," + " orientation INTEGER DEFAULT 0," + " collect_time INTEGER DEFAULT 0," + " exclude_time INTEGER DEFAULT 0,"
                + " delete_time_new INTEGER DEFAULT 0," + " width INTEGER DEFAULT 0," + " height INTEGER DEFAULT 0," + " duration INTEGER DEFAULT 0)");
    }

    private void createPrivacyTable(SQLiteDatabase db) {
        // Privacy entries are keyed by a unique album_name rather than by a path.
        db.execSQL("CREATE TABLE IF NOT EXISTS privacy ( " + " _id INTEGER PRIMARY KEY AUTOINCREMENT, " + " album_name TEXT UNIQUE NOT NULL, " + " sort INTEGER DEFAULT 9999)");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createImageTable(db);
        createAlbumTable(db);
        createPrivacyTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1) {
            // Version 1 had no album table. The table is created here with its type column already
            // present, which is why the type ALTER below excludes version 1.
            createAlbumTable(db);
        }
        if (oldVersion < 3) {
            db.execSQL("alter table image add column delete_time INTEGER DEFAULT 0");
        }
        if (1 < oldVersion && oldVersion < 4) {
            db.execSQL("alter table album add column type INTEGER DEFAULT 0");
        }
        if (oldVersion < 5) {
            // Existing rows get 'unknow_address'. A freshly created table has no default for this
            // column.
            db.execSQL("alter table image add column full_address TEXT DEFAULT 'unknow_address'");
        }
        if (oldVersion < 6) {
            db.execSQL("alter table image add column exclude_time INTEGER DEFAULT 0");
        }
        if (oldVersion < 8) {
            db.execSQL("alter table image add column address_country TEXT ");
            db.execSQL("alter table image add column address_admin_area TEXT ");
            db.execSQL("alter table image add column address_sub_admin_area TEXT ");
            db.execSQL("alter table image add column address_locality TEXT ");
            db.execSQL("alter table image add column address_sub_locality TEXT ");
            db.execSQL("alter table image add column address_thoroughfare TEXT ");
        }
        if (oldVersion < 9) {
            db.execSQL("alter table image add column delete_time_new INTEGER DEFAULT 0");
            // The privacy table first appears at version 9, together with the delete_time_new
            // column.
            createPrivacyTable(db);
        }
    }
}
