package com.prisario.photoeditor.model.download;

/**
 * Events of one download, called on the main thread. key is the group name, the file key or the
 * URL the download was started with.
 */
public interface DownloadListener {
    void onDownloadStart(String key);

    void onDownloadEnd(String key, boolean success);

    void onDownloadProgress(String key, long current, long total);
}
