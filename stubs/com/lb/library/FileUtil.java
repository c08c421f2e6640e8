// Stand-in for the maker's utility library (com.lb.library): path names, file creation, deletion
// and reading.
package com.lb.library;

import android.content.Context;

import com.lb.library.storage.StorageHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class FileUtil {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * The last path segment; a trailing separator is ignored.
     */
    public static String getName(String path) {
        return path == null ? "" : new File(path).getName();
    }

    public static String getNameWithoutExtension(String path) {
        String name = getName(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * "" when the name has no extension; withDot keeps the leading '.'.
     */
    public static String getExtension(String path, boolean withDot) {
        String name = getName(path);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return withDot ? name.substring(dot) : name.substring(dot + 1);
    }

    /**
     * Creates the parent folders and an empty file. With replace, an existing file is deleted
     * first; without it, an existing file is kept.
     */
    public static boolean createFile(String path, boolean replace) {
        File file = new File(path);
        if (file.exists()) {
            if (!replace) {
                return true;
            }
            delete(file);
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * The file's text as UTF-8, or null when it can't be read.
     */
    public static String readString(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return readString(in);
        } catch (IOException e) {
            return null;
        } finally {
            IoUtil.closeQuietly(in);
        }
    }

    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toString("UTF-8");
    }

    /**
     * True when the path lies on a removable volume, i.e. on any storage root but the first.
     */
    public static boolean isOnSdCard(Context context, String path) {
        if (path == null) {
            return false;
        }
        List<String> roots = StorageHelper.getStoragePaths(context);
        for (int i = 1; i < roots.size(); i++) {
            if (path.startsWith(roots.get(i))) {
                return true;
            }
        }
        return false;
    }
}
