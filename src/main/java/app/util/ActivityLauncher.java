/*
 * Starts the app's screens and the system image picker for a result, so each outcome returns to
 * the calling activity's onActivityResult. Every method builds one Intent, attaches the image
 * path, URI or mode it needs, and launches it. Most take a caller-chosen request code, but the
 * share launch fixes its code at 1.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.prisario.photoeditor.activity.CropActivity;
import com.prisario.photoeditor.activity.MosaicActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.PictureSelectActivity;
import com.prisario.photoeditor.activity.ShareActivity;

public class ActivityLauncher {

    /**
     * The crop screen receives the image as a path string under the "CROP_PATH" extra, not as
     * intent data.
     */
    public static void startCrop(Activity activity, String path, int requestCode) {
        Intent intent = new Intent(activity, CropActivity.class);
        intent.putExtra("CROP_PATH", path);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startShare(Activity activity, String path) {
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra("path", path);
        // The request code is always 1 here, so a caller that also uses 1 elsewhere cannot tell
        // the results apart.
        activity.startActivityForResult(intent, 1);
    }

    public static void startMosaic(Activity activity, String path, int requestCode) {
        Intent intent = new Intent(activity, MosaicActivity.class);
        intent.putExtra("MOSAIC_PATH", path);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startEditor(Activity activity, Uri uri, int requestCode) {
        Intent intent = new Intent(activity, PhotoEditorActivity.class);
        // The editor receives the image as the intent's data URI, unlike the crop and mosaic
        // launches, which pass a path extra.
        intent.setData(uri);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void pickImage(Activity activity, int requestCode) {
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("image/*");
        activity.startActivityForResult(pickIntent, requestCode);
    }

    public static void startPictureSelect(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PictureSelectActivity.class);
        // The single-selection mode is carried in the intent action rather than in an extra.
        intent.setAction("PICTURE_SELECT_ACTIVITY_SELECT_ONE");
        activity.startActivityForResult(intent, requestCode);
    }
}
