/*
 * Derives each mounted storage volume's root by cutting the app's external files directory at its
 * "/Android/data/" segment, keeping the order getExternalFilesDirs returns.
 */
package com.app.files.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageUtils {

    /**
     * 存储卷根路径，主存储在第一位
     */
    public static List<String> getStorageVolumes(Context context) {
        List<String> volumes = new ArrayList<>();
        for (File dir : context.getExternalFilesDirs(null)) {
            // null for a volume that is not mounted
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            int index = path.indexOf("/Android/data/");
            // For example, "/storage/emulated/0/Android/data/pkg/files" yields
            // "/storage/emulated/0"; a path without the segment, or with it at index 0, is
            // skipped.
            if (index > 0) {
                volumes.add(path.substring(0, index));
            }
        }
        return volumes;
    }
}
