/*
 * Runs a two-step fetch on the shared downloader: the small version file first, then the catalogue
 * only when its code differs from the stored one, answering through one DownloadCallback.
 * AppSettings holds the catalogue text, its code, the request time and the version URL it came
 * from, and is initialised here so loadData works before any screen has set it up.
 */
package com.prisario.photoeditor.model.download;

import android.content.Context;

import app.util.AppSettings;

import com.lb.library.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import photo.view.hd.gallery.R;

/**
 * Keeps the catalogue JSON in AppSettings up to date, the way the store list does: the version
 * file is fetched when refresh is asked for or the cache is older than a day, and the catalogue
 * only when its code changed.
 */
public class DownloadManager {

    public interface DownloadCallback {
        void onError(int messageRes);

        void onSuccess();
    }

    public static void loadData(Context context, final DownloadCallback callback, boolean refresh) {
        final AppSettings settings = AppSettings.getInstance();
        settings.init(context.getApplicationContext());
        long lastRequestTime = settings.getLastRequestTime();
        // The cache counts only when refresh is false, it came from the current version URL, a
        // request time was saved, and that time is at most 86,400,000 ms (24 h) old; a changed
        // server address forces a new check.
        if (!refresh && DownloadConfig.versionUrl.equals(settings.getVersionPath()) && lastRequestTime != 0
                && System.currentTimeMillis() - lastRequestTime <= 24 * 60 * 60 * 1000) {
            callback.onSuccess();
            return;
        }
        DownloadManager2.download(DownloadConfig.versionUrl, DownloadConfig.versionFilePath, true, new Listener() {
            @Override
            public void onDownloadEnd(String url, boolean success) {
                if (!success) {
                    callback.onError(R.string.network_error);
                    return;
                }
                final String vCode;
                try {
                    vCode = new JSONObject(FileUtil.readString(new File(DownloadConfig.versionFilePath))).getString("code");
                } catch (JSONException e) {
                    callback.onError(R.string.network_error);
                    return;
                }
                // A matching code answers success without writing settings, so the stored request
                // time stays as it was.
                if (vCode.equals(settings.getDataVersionCode())) {
                    callback.onSuccess();
                    return;
                }
                DownloadManager2.download(DownloadConfig.dataUrl, DownloadConfig.dataFilePath, true, new Listener() {
                    @Override
                    public void onDownloadEnd(String url, boolean success) {
                        if (!success) {
                            callback.onError(R.string.network_error);
                            return;
                        }
                        // The four values are saved only after the catalogue arrives, so a failed
                        // download leaves the previous catalogue and code in place.
                        settings.setDataJson(FileUtil.readString(new File(DownloadConfig.dataFilePath)));
                        settings.setDataVersionCode(vCode);
                        settings.setLastRequestTime();
                        settings.setVersionPath(DownloadConfig.versionUrl);
                        callback.onSuccess();
                    }
                });
            }
        });
    }

    private abstract static class Listener implements DownloadListener {
        @Override
        public void onDownloadStart(String key) {
        }

        @Override
        public void onDownloadProgress(String key, long current, long total) {
        }
    }
}
