/*
 * Redirects the database files of the wrapped context into a per-package subfolder of the shared
 * hide folder on external storage, creating that subfolder on demand. `HiddenImageDao` opens the
 * version-3 database through it.
 */
package app.hide.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

public class HiddenDbContext extends ContextWrapper {

    private final String directory;

    public HiddenDbContext(Context base) {
        super(base);
        // The package name is appended, so each package gets its own folder below the hide folder
        // that `HiddenFileContext` uses directly.
        directory = Environment.getExternalStorageDirectory() + "/GalleryAndroid3D/Hide_File/" + getPackageName();
    }

    @Override
    public File getDatabasePath(String name) {
        File file = new File(directory, name);
        // Creates any missing parent folders before the path is returned, so SQLite can create the
        // file there.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return super.openOrCreateDatabase(getDatabasePath(name).getAbsolutePath(), mode, factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }
}
