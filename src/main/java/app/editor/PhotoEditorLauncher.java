/*
 * Launches the photo picker and the editor screens for a result, and holds process-wide static
 * callbacks that other components fetch through the getters. Each launch first writes the save
 * path into the AppSettings singleton and then starts the activity. The result comes back to the
 * caller's onActivityResult under the given request code.
 */
package app.editor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import app.util.AppSettings;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.PictureSelectActivity;

import java.util.ArrayList;

public class PhotoEditorLauncher {
    private static ContainerCallback containerCallback;
    private static Callback finishCallback;
    public interface Callback {
        void onFinish();
    }
    public interface ContainerCallback {
        void onContainerReady(ViewGroup container);
    }
    public static Callback getFinishCallback() {
        return finishCallback;
    }

    public static ContainerCallback getContainerCallback() {
        return containerCallback;
    }

    /**
     * The selection goes into the intent as SELECTED_PATH along with a fixed MODULE_ID of 1. The
     * save path is not put in the intent; it stays in AppSettings until the next launch overwrites
     * it.
     */
    public static void startPictureSelect(Activity activity, ArrayList<String> mSelectedPathList, String savePath, int requestCode) {
        Intent intent = new Intent(activity, PictureSelectActivity.class);
        intent.putStringArrayListExtra("SELECTED_PATH", mSelectedPathList);
        intent.putExtra("MODULE_ID", 1);
        AppSettings.getInstance().setSavePath(savePath);
        activity.startActivityForResult(intent, requestCode);

    }

    /**
     * Passes a null save path, which overwrites any path an earlier launch stored in AppSettings.
     */
    public static void startEditor(Activity activity, Uri photoUri, int requestCode) {
        startEditorForResult(activity, photoUri, null, requestCode);
    }

    public static void startEditorForResult(Activity activity, Uri photoUri, String savePath, int requestCode) {
        Intent intent = new Intent(activity, PhotoEditorActivity.class);
        intent.setData(photoUri);
        AppSettings.getInstance().setSavePath(savePath);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The field is static, so one callback is shared by the whole process and stays referenced
     * until it is replaced.
     */
    public static void setContainerCallback(ContainerCallback containerCallback) {
        PhotoEditorLauncher.containerCallback = containerCallback;
    }
}
