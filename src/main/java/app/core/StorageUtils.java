/*
 * Builds paths under the GalleryAndroid3D folder at the external storage root and its Album
 * subfolder. It creates, finds and removes album directories, derives parent paths and parent
 * hashes, and locates the cache and DCIM/Camera folders. It also checks whether a storage volume
 * is large enough and detects GIF files by extension. Most methods only compute paths.
 * deleteAlbumDirectories, albumExists, generateAlbumName, getCachePath and getParentModified touch
 * the file system.
 */
package app.core;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.lb.library.AppHolder;
import com.lb.library.Logger;
import com.lb.library.storage.StorageHelper;

import java.io.File;
import java.io.FileFilter;

import photo.view.hd.gallery.R;

public class StorageUtils {
    /**
     * Computed once, when the class loads, from the external storage directory at that moment.
     */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/GalleryAndroid3D/";
    public static final String ALBUM_PATH = ROOT_PATH + "Album/";

    static {
        String errorLogPath = ROOT_PATH + "errorlog/";
        String imagePath = ROOT_PATH + "image/";
        String cachePath = ROOT_PATH + "cache/";
    }

    public static void deleteAlbumDirectories() {
        File albumUrlFile = new File(ALBUM_PATH);
        File[] albumUrlFiles = albumUrlFile.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        });
        if (albumUrlFiles != null && albumUrlFiles.length != 0) {
            for (File file : albumUrlFiles) {
                if (file.isDirectory()) {
                    // File.delete removes only empty directories, so album folders that still hold
                    // files remain.
                    file.delete();
                }
            }
        }
    }

    public static boolean albumExists(String name) {
        return getAlbumDir(name).exists();
    }

    public static String getParentPath(String path) {
        if (path == null) {
            return "";
        }
        // Returns null rather than "" when the path has no parent, for example "a.jpg".
        return new File(path).getParent();
    }

    public static File getAlbumDir(String name) {
        return new File(ALBUM_PATH, name + File.separator);
    }

    public static long getParentModified(String path) {
        String parent = new File(path).getParent();
        // path must be non-null and have a parent, or new File(null) throws NullPointerException.
        return new File(parent).lastModified();
    }

    public static String generateAlbumName(Context context) {
        int i = 1;
        String name;
        // Tries suffixes 1 to 999. For example, if "<name> 1" and "<name> 2" exist, it returns
        // "<name> 3". If all are taken, it returns an empty name.
        while (i < 1000) {
            name = context.getString(R.string.album_name) + " " + i;
            if (albumExists(name)) {
                i++;
            } else {
                return name;
            }
        }
        name = "";
        return name;
    }

    public static int getParentHash(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        // Lowercased, so parents that differ only in letter case share one hash. An empty or null
        // path returns 0.
        return new File(path).getParent().toLowerCase().hashCode();
    }

    public static String getCachePath(String name) {
        final Application app = AppHolder.getInstance().getApplication();
        File ret = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Android/data/" + app.getPackageName() + "/cache/");
        // The app's external cache dir is used only when the folder is missing and cannot be
        // created. If that dir is null, the first path is returned anyway.
        if(!ret.exists() && !ret.mkdirs()) {
            try {
                File tmp = app.getExternalCacheDir();
                if(tmp != null) {
                    ret = tmp;
                }
            } catch (Exception e) {
                Logger.e("GiftUtils", e);
            }
        }
        // Always ends with a slash; for example, name "thumb" gives ".../cache/thumb/".
        return ret.getAbsolutePath() + "/" + name + "/";
    }

    public static String getCameraPath(String path) {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString().concat("/Camera") + "/" + path;
    }

    /**
     * 取 imagePath 所在存储根路径的容量值，判断其是否同时大于 50MB 和 oldSize。
     */
    public static boolean hasEnoughSpace(String imagePath, long oldSize) {
        Application app = AppHolder.getInstance().getApplication();
        long maxSize = 50 * 1024 * 1024;
        String mailPath = imagePath;
        for(String path : StorageHelper.getStoragePaths(app)) {
            // Picks a storage root that appears in imagePath; when several match, the last one
            // listed wins. If none match, imagePath itself is queried.
            if(imagePath.contains(path)) {
                mailPath = path;
            }
        }
        long dataSize = StorageHelper.getStorageInfo(mailPath).size;
        // Both limits must pass. For example, 60 MB with oldSize of 70 MB returns false, and 40 MB
        // fails the 50 MB floor whatever oldSize is.
        return dataSize > maxSize && dataSize > oldSize;
    }
    public static boolean isGif(String path) {
        // Case-insensitive, so ".GIF" matches. A null path throws NullPointerException.
        return path.toLowerCase().endsWith(".gif");
    }
}
