// Stand-in for the maker's utility library (com.lb.library): quiet closing of cursors, databases
// and streams.
package com.lb.library;

import android.database.sqlite.SQLiteDatabase;

import java.io.Closeable;

public class IoUtil {

    /**
     * Closes each non-null argument, ignoring errors.
     */
    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static void endTransaction(SQLiteDatabase db) {
        if (db != null) {
            try {
                db.endTransaction();
            } catch (Exception ignored) {
            }
        }
    }
}
