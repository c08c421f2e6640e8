/*
 * Keeps one Task per key in a synchronized map, so a repeated request joins the running download
 * rather than starting a second one. Each fetch writes a temporary .part file renamed into place,
 * which lets getState and getStatus treat an existing file as finished. Events reach two listener
 * groups on the main thread: those bound to the task, dropped when it is stopped, and those added
 * per key, kept until clearListeners.
 */
package com.prisario.photoeditor.model.download;

import android.os.Handler;
import android.os.Looper;

import com.lb.library.AppHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs downloads on background threads and reports to the listeners on the main thread. A download
 * is known by its key: a group name (files stored as dir/url.hashCode()), a file key (effect or
 * font, served as BASE_URL + key and stored at getFilePath(key)) or a URL (stored at the given
 * path). States: 0 not downloaded, 1 queued, 2 running, 3 done.
 */
public class DownloadManager2 {
    public static final String basePath = AppHolder.getInstance().getContext().getFilesDir().getAbsolutePath() + "/download";

    /**
     * At most three downloads transfer at once; further tasks wait in the pool's queue with state
     * 1.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private static final Handler handler = new Handler(Looper.getMainLooper());
    // running tasks by key; guarded by the class lock
    private static final Map<String, Task> tasks = new HashMap<>();
    // listeners added with addListener stay until clearListeners; main thread only
    private static final Map<String, List<DownloadListener>> listeners = new HashMap<>();

    public static String getFilePath(String key) {
        return basePath + "/" + key;
    }

    /**
     * A known task reports its own state; otherwise only the file's presence counts, so a failed
     * or stopped download reads 0 since nothing was renamed into place.
     */
    public static synchronized int getState(String key) {
        Task task = tasks.get(key);
        if (task != null) {
            return task.state;
        }
        return new File(getFilePath(key)).exists() ? 3 : 0;
    }

    /**
     * State of a group: 3 once every url has its file in dir.
     */
    public static synchronized int getStatus(String name, String dir, List<String> urls) {
        Task task = tasks.get(name);
        if (task != null) {
            return task.state;
        }
        // Files are looked up under the same url.hashCode() names the group download writes, so
        // one missing file makes the whole group 0.
        for (String url : urls) {
            if (!new File(dir, String.valueOf(url.hashCode())).exists()) {
                return 0;
            }
        }
        return 3;
    }

    /**
     * Meant for the main thread, where post reads this map; the contains check keeps a listener
     * from hearing each event twice.
     */
    public static void addListener(String key, DownloadListener listener) {
        List<DownloadListener> list = listeners.get(key);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(key, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public static void clearListeners() {
        listeners.clear();
    }

    /**
     * One effect or font file. The listener stays registered for the key.
     */
    public static void download(String key, DownloadListener listener) {
        addListener(key, listener);
        List<String> files = new ArrayList<>();
        files.add(getFilePath(key));
        start(key, single(DownloadConfig.BASE_URL + key), files, -1, false, null);
    }

    /**
     * All files of a group into dir; files already there are kept. A call for a group that is
     * still running only adds the listener.
     */
    public static void download(String name, List<String> urls, long totalSize, String dir, DownloadListener listener) {
        List<String> files = new ArrayList<>();
        for (String url : urls) {
            // Each file is named by its URL's hashCode, matching getStatus; urls is copied so
            // later changes to the caller's list do not reach the task.
            files.add(dir + "/" + url.hashCode());
        }
        start(name, new ArrayList<>(urls), files, totalSize, false, listener);
    }

    /**
     * One URL into filePath; with replace false an existing file is kept.
     */
    public static void download(String url, String filePath, boolean replace, DownloadListener listener) {
        List<String> files = new ArrayList<>();
        files.add(filePath);
        start(url, single(url), files, -1, replace, listener);
    }

    /**
     * Stops every download. Their own listeners are dropped; those added with addListener are told
     * the download failed.
     */
    public static synchronized void stopAll() {
        // Setting stopped makes a running fetch throw at its next read, and queued tasks report
        // failure when they end; clearing the map lets a new request for the same key start a
        // fresh task.
        for (Task task : tasks.values()) {
            task.stopped = true;
            task.taskListeners.clear();
        }
        tasks.clear();
    }

    public static void release() {
        stopAll();
        clearListeners();
    }

    private static List<String> single(String url) {
        List<String> urls = new ArrayList<>();
        urls.add(url);
        return urls;
    }

    /**
     * Synchronized with finish and getState so a key maps to at most one task; a second call only
     * adds its listener, and the urls, files, size and replace flag of the first call stay in
     * force.
     */
    private static synchronized void start(String key, List<String> urls, List<String> files, long totalSize,
                                           boolean replace, DownloadListener listener) {
        Task task = tasks.get(key);
        if (task == null) {
            task = new Task(key, urls, files, totalSize, replace);
            tasks.put(key, task);
            executor.execute(task);
        }
        if (listener != null && !task.taskListeners.contains(listener)) {
            task.taskListeners.add(listener);
        }
    }

    private static synchronized void finish(Task task) {
        // The identity check keeps a task ending after stopAll from removing a newer task started
        // under the same key.
        if (tasks.get(task.key) == task) {
            tasks.remove(task.key);
        }
    }

    private static class Task implements Runnable {
        final String key;
        final List<String> urls;
        final List<String> files;
        final boolean replace;
        final List<DownloadListener> taskListeners = new ArrayList<>();
        volatile int state = 1;
        volatile boolean stopped;
        long total;
        long done;
        long lastPost;

        Task(String key, List<String> urls, List<String> files, long totalSize, boolean replace) {
            this.key = key;
            this.urls = urls;
            this.files = files;
            this.total = totalSize;
            this.replace = replace;
        }

        @Override
        public void run() {
            state = 2;
            post(0, 0, false);
            boolean success = true;
            try {
                for (int i = 0; i < urls.size(); i++) {
                    File file = new File(files.get(i));
                    // Without replace an existing file is skipped, so a group retried after a
                    // failure fetches only its missing files.
                    if (replace || !file.exists()) {
                        fetch(urls.get(i), file);
                    }
                }
                // A closing progress event with current equal to total lets a view show 100% even
                // when throttling skipped the last update.
                if (total > 0) {
                    post(2, total, false);
                }
            } catch (IOException e) {
                success = false;
            }
            // The task leaves the map before the end event is posted, so a listener calling
            // getState in onDownloadEnd already gets 3 or 0 from the files.
            finish(this);
            post(1, 0, success);
        }

        private void fetch(String url, File file) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            File dir = file.getParentFile();
            dir.mkdirs();
            File part = File.createTempFile("download", ".part", dir);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException(url + ": " + connection.getResponseCode());
                }
                // With no size given, the first file's content length becomes the total; it may be
                // -1 when the server sends none, and once positive later files of a group keep it.
                if (total <= 0) {
                    total = connection.getContentLength();
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        if (stopped) {
                            throw new IOException("stopped");
                        }
                        out.write(buffer, 0, count);
                        done += count;
                        long now = System.currentTimeMillis();
                        // Progress is posted at most once per 100 ms, so a fast loop over 8 KB
                        // buffers yields about ten events a second instead of one per buffer.
                        if (now - lastPost >= 100) {
                            lastPost = now;
                            post(2, done, false);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                // Renaming only after the whole body is written means the target path never holds
                // a partial file.
                if (!part.renameTo(file)) {
                    throw new IOException("rename " + file);
                }
            } finally {
                // Runs on every path; after a successful rename the part file is already gone,
                // after a failure this removes the partial data.
                part.delete();
                connection.disconnect();
            }
        }

        /**
         * what: 0 start, 1 end, 2 progress.
         */
        private void post(final int what, final long current, final boolean success) {
            // total is copied now because the worker may change it before the main thread runs the
            // message.
            final long max = total;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Task listeners come first, then per-key ones not already present, so a
                    // listener in both lists hears each event once.
                    List<DownloadListener> targets = new ArrayList<>(taskListeners);
                    List<DownloadListener> registered = listeners.get(key);
                    if (registered != null) {
                        for (DownloadListener listener : registered) {
                            if (!targets.contains(listener)) {
                                targets.add(listener);
                            }
                        }
                    }
                    for (DownloadListener listener : targets) {
                        if (what == 0) {
                            listener.onDownloadStart(key);
                        } else if (what == 1) {
                            listener.onDownloadEnd(key, success && !stopped);
                        } else {
                            listener.onDownloadProgress(key, current, max);
                        }
                    }
                }
            });
        }
    }
}
