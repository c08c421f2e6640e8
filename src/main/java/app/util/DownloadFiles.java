/*
 * Maps download entries to local file paths and builds MediaStore rows for saved images. Local
 * file names come from the hash code of the base URL joined with each entry's relative URL. The
 * existence check and the path builder derive names the same way, so the two stay in step.
 */
package app.util;

import android.content.ContentValues;
import android.provider.MediaStore;

import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.model.download.DownloadConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadFiles {

    // Downloaded files are stored under the hash code of their full URL.
    public static boolean isDownloaded(List<DownloadBean.GroupBean.DataListBean> data, String folder) {
        // Returns false at the first file that is missing. An empty list returns true.
        for (int positionInGroup = 0; positionInGroup < data.size(); positionInGroup++) {
            String url = DownloadConfig.BASE_URL + data.get(positionInGroup).getUrl();
            // The file name is the int hash of the URL, which can be negative, so names such as
            // "-12345" are possible.
            if (!new File(folder + "/" + url.hashCode()).exists()) {
                return false;
            }
        }
        return true;
    }

    public static ContentValues createImageValues(String path, String displayName, long size, int width, int height) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Images.Media.SIZE, size);
        values.put(MediaStore.Images.Media.WIDTH, width);
        values.put(MediaStore.Images.Media.HEIGHT, height);
        // DATE_ADDED is stored in seconds, so the milliseconds are divided by 1000.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        return values;
    }

    /**
     * groupId 0 maps to background paths and 1 to sticker paths. Any other id skips every entry
     * and returns an empty list.
     */
    public static List<String> buildFilePaths(List<DownloadBean.GroupBean.DataListBean> data, String type, int groupId) {
        List<String> childFiles = new ArrayList<>();
        for (DownloadBean.GroupBean.DataListBean bean : data) {
            String url = DownloadConfig.BASE_URL + bean.getUrl();
            switch (groupId) {
                case 0:
                    // type is appended to the base path with no separator, while a "/" is inserted
                    // before the hash.
                    childFiles.add(DownloadConfig.BACKGROUND_PATH + type + "/" + url.hashCode());
                    break;
                case 1:
                    childFiles.add(DownloadConfig.STICKER_PATH + type + "/" + url.hashCode());
                    break;
                default:
                    break;
            }
        }
        return childFiles;
    }
}
