package app.util;

import java.io.File;

/**
 * Target paths of the file jobs. A hidden (private or trashed) file stays in its folder under a
 * dot name with the HIDDEN_SUFFIX extension, so media scanners skip it and a plain rename, also
 * one through the document provider, hides and restores it.
 */
public class PathUtils {
    private static final String HIDDEN_SUFFIX = ".hide";

    // "/a/b/c.jpg" gives "/a/b/.c.jpg.hide".
    public static String getHiddenPath(String path) {
        File file = new File(path);
        return new File(file.getParent(), "." + file.getName() + HIDDEN_SUFFIX).getPath();
    }

    // The reverse of getHiddenPath: "/a/b/.c.jpg.hide" gives "/a/b/c.jpg".
    public static String getUnhiddenPath(String path) {
        File file = new File(path);
        String name = file.getName();
        if (name.endsWith(HIDDEN_SUFFIX)) {
            name = name.substring(0, name.length() - HIDDEN_SUFFIX.length());
        }
        if (name.startsWith(".") && name.length() > 1) {
            name = name.substring(1);
        }
        return new File(file.getParent(), name).getPath();
    }

    // A name already taken in the album gets a number, so no file is overwritten: "c.jpg" becomes
    // "c(1).jpg".
    public static String getAlbumTargetPath(String path, String albumPath) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        File file = new File(albumPath, name);
        for (int i = 1; file.exists(); i++) {
            file = new File(albumPath, dot > 0 ? name.substring(0, dot) + "(" + i + ")" + name.substring(dot) : name + "(" + i + ")");
        }
        return file.getPath();
    }

    // newName replaces the name and keeps the extension: ("/a/b.jpg", "c") gives "/a/c.jpg".
    public static String getRenamedPath(String path, String newName) {
        File file = new File(path);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return file.getParent() + File.separator + newName + (dot >= 0 ? name.substring(dot) : "");
    }

    /**
     * The bucket id MediaStore gives the files of a folder: the hash of its lower-cased path,
     * without a trailing separator.
     */
    public static int getBucketId(String albumPath) {
        return new File(albumPath).getAbsolutePath().toLowerCase().hashCode();
    }
}
