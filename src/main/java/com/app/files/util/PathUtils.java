/*
 * Extracts the text after a path's last slash, or the whole path.
 */
package com.app.files.util;

public class PathUtils {

    /**
     * 路径的最后一段，即文件名（含扩展名）
     */
    public static String getDisplayName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
