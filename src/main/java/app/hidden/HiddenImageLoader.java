/*
 * Rebuilds image entities from a JSON array stored in a fixed file under external storage. It
 * returns an empty list when the read yields null or an empty string, or when the text is not a
 * valid array.
 */
package app.hidden;

import android.os.Environment;
import android.text.TextUtils;

import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HiddenImageLoader {


    public static List<ImageEntity> loadHiddenImages() {
        String path = Environment.getExternalStorageDirectory() + "/GalleryAndroid3D/Hide_File/.hide_image";

        List<ImageEntity> images = new ArrayList<>();

        String content = readHiddenFile(path);
        // Guards against both a null read and an empty string.
        if(content == null || TextUtils.isEmpty(content)) return images;
        try {
            // Only this constructor throws JSONException here, so a parse failure returns the list
            // while it is still empty.
            JSONArray array = new JSONArray(content);
            for (int i = 0; i < array.length(); i++) {
                JSONObject img = array.optJSONObject(i);
                ImageEntity item = new ImageEntity();
                // Missing keys take the opt defaults: 0 for numbers, an empty string for strings
                // and NaN for the coordinates.
                item.setId(img.optLong("_id"));
                // The stored long is narrowed to the int bucket id.
                item.setBucketId((int) img.optLong("bucketId"));
                item.setBucketName(img.optString("bucketName"));
                item.setDateTaken(img.optLong("datetaken"));
                item.setFilePath(img.optString("path"));
                item.setWidth(img.optInt("width"));
                item.setHeight(img.optInt("height"));
                item.setLatitude(img.optDouble("latitude"));
                item.setLongitude(img.optDouble("longitude"));
                item.setSize(img.optLong("size"));
                item.setTown(img.optString("location"));
                item.setFullAddress(img.optString("fullAddress"));
                item.setDuration(img.optInt("orientation"));
                item.setTimestamp(img.optLong("duration"));
                item.setHideTime(img.optLong("encryptTime"));
                item.setDeleteTime(img.optLong("trashTime"));
                item.setAlbumName(img.optString("tempEncrtptAlbum"));

                images.add(item);
            }

        } catch (JSONException e) {
            return images;
        }


        return images;
    }

    public static String readHiddenFile(String path) {
        return FileUtil.readString(new File(path));
    }
}
