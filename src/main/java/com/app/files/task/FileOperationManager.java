/*
 * Keeps MediaStore's external Files table in step with file jobs by matching rows on their DATA
 * path. Each method catches and prints its own exceptions, so a failed index update never surfaces
 * to the caller. Rename and hide are expressed through move and delete.
 */
package com.app.files.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import com.lb.library.AppHolder;

import java.io.File;

/**
 * 文件操作后同步 MediaStore 中的记录
 */
public class FileOperationManager {
    private static final FileOperationManager instance = new FileOperationManager();
    private static final String WHERE_PATH = MediaStore.MediaColumns.DATA + "=?";
    private final Uri uri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);

    public static FileOperationManager getInstance() {
        return instance;
    }

    private ContentResolver getResolver() {
        // Uses the application's resolver, so the methods work without an Activity.
        return AppHolder.getInstance().getApplication().getContentResolver();
    }

    public void deleteMedia(String path) {
        try {
            getResolver().delete(uri, WHERE_PATH, new String[]{path});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新该路径的记录，没有记录时新增
     */
    public void updateMedia(String path, ContentValues values) {
        try {
            // update returns the number of rows matched, so 0 means the path wasn't indexed yet.
            if (getResolver().update(uri, values, WHERE_PATH, new String[]{path}) == 0) {
                // The values are copied so the caller's set keeps its _ID; removing _ID lets the
                // provider assign the new row its own.
                ContentValues insert = new ContentValues(values);
                insert.remove(MediaStore.MediaColumns._ID);
                getResolver().insert(uri, insert);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void moveMedia(String oldPath, String newPath) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, newPath);
        // The display name follows the new path: "/a/c.jpg" gives "c.jpg".
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(newPath).getName());
        try {
            getResolver().update(uri, values, WHERE_PATH, new String[]{oldPath});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void renameMedia(String oldPath, String newPath) {
        moveMedia(oldPath, newPath);
    }

    /**
     * 隐藏的文件不进媒体库：去掉该路径的记录。它和相册里其他文件同在一个文件夹，不能放 .nomedia
     */
    public void hideMedia(String path) {
        deleteMedia(path);
    }
}
