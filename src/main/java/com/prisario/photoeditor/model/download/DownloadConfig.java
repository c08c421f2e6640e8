package com.prisario.photoeditor.model.download;

import android.content.Context;

import com.lb.library.AppHolder;

import photo.view.hd.gallery.R;

/**
 * Addresses of the download server and the local folders the downloads go to. The server address
 * comes from the system property download.server.url, else from the string resource
 * download_server_url; with neither set every download fails as it would without a network.
 */
public class DownloadConfig {
    public static final String BASE_URL = readBaseUrl();

    public static final String versionUrl = BASE_URL + "version.json";
    public static final String dataUrl = BASE_URL + "data.json";
    public static final String versionFilePath = DownloadManager2.basePath + "/version.json";
    public static final String dataFilePath = DownloadManager2.basePath + "/data.json";

    // group files are stored as <path><group name>/<url hash>
    public static final String BACKGROUND_PATH = DownloadManager2.basePath + "/Background/";
    public static final String STICKER_PATH = DownloadManager2.basePath + "/Sticker/";
    // group thumbnails, stored as <path><url hash>
    public static final String CACHE_PATH = DownloadManager2.basePath + "/cache/";

    /**
     * Fonts of the text sticker: 0 is a family name, 1 and 2 are assets, the others are download
     * keys (served as BASE_URL + name).
     */
    public static final String[] FONT_NAMES = {
            "sans-serif", "font/font_01.ttf", "font/font_02.ttf",
            "font/font_03.ttf", "font/font_04.ttf", "font/font_05.ttf", "font/font_06.ttf",
            "font/font_07.ttf", "font/font_08.ttf", "font/font_09.ttf", "font/font_10.ttf",
            "font/font_11.ttf", "font/font_12.ttf", "font/font_13.ttf", "font/font_14.ttf",
            "font/font_15.ttf", "font/font_16.ttf", "font/font_17.ttf"
    };

    private static String readBaseUrl() {
        Context context = AppHolder.getInstance().getContext();
        String url = System.getProperty("download.server.url", context.getString(R.string.download_server_url));
        return url.isEmpty() || url.endsWith("/") ? url : url + "/";
    }
}
