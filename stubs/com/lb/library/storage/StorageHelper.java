// Stand-in for the maker's utility library (com.lb.library.storage): the storage volumes, their
// free space, and listeners told when a volume is mounted or removed.
package com.lb.library.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.StatFs;

import androidx.core.content.ContextCompat;

import com.lb.library.AppHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageHelper {
    private static final List<StorageListener> listeners = new ArrayList<>();
    private static BroadcastReceiver receiver;

    public static class StorageInfo {
        /**
         * Free bytes on the volume.
         */
        public long size;
    }

    /**
     * The mounted storage roots, the primary one first.
     */
    public static List<String> getStoragePaths(Context context) {
        List<String> paths = new ArrayList<>();
        for (File dir : ContextCompat.getExternalFilesDirs(context, null)) {
            if (dir == null) {
                continue;
            }
            // App folders look like <root>/Android/data/<package>/files.
            String path = dir.getAbsolutePath();
            int index = path.indexOf("/Android/data/");
            String root = index > 0 ? path.substring(0, index) : path;
            if (!paths.contains(root)) {
                paths.add(root);
            }
        }
        return paths;
    }

    public static StorageInfo getStorageInfo(String path) {
        StorageInfo info = new StorageInfo();
        try {
            info.size = new StatFs(path).getAvailableBytes();
        } catch (Exception e) {
            info.size = 0;
        }
        return info;
    }

    public static synchronized void register(StorageListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    List<StorageListener> copy;
                    synchronized (StorageHelper.class) {
                        copy = new ArrayList<>(listeners);
                    }
                    for (StorageListener storageListener : copy) {
                        storageListener.onStorageChanged();
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_REMOVED);
            filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            filter.addDataScheme("file");
            AppHolder.getInstance().getContext().registerReceiver(receiver, filter);
        }
    }

    public static synchronized void unregister(StorageListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && receiver != null) {
            AppHolder.getInstance().getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
