/*
 * Holds shared helpers for cache cleanup, storage checks, loading spinners and themed dialogs.
 * Both dialog helpers build an AlertDialog, show it, and then pass it to setDialogTextColor. That
 * order is needed because the message view only exists after show(). The storage check reports
 * failure through negative sentinel values instead of exceptions.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Environment;
import android.os.StatFs;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import app.res.ids.ColorIds;
import app.res.ids.ResourceIds;
import app.res.ids.StringRes;
import com.prisario.photoeditor.activity.CropActivity;
import com.prisario.photoeditor.activity.MosaicActivity;
import com.lb.library.DensityUtil;
import com.lb.library.FileUtil;

import java.io.File;

public class AppHelper {

    /**
     * Removes three directories: the mosaic cache, the crop cache, and the "/Camera" folder under
     * the app path. Nothing checks whether each delete succeeded.
     */
    public static void clearCache() {
        FileUtil.delete(new File(MosaicActivity.CACHE_PATH));
        FileUtil.delete(new File(CropActivity.CACHE_PATH));
        FileUtil.delete(new File(MediaQuery.getAppPath("/Camera")));
    }

    /**
     * Returns free bytes on external storage, or a negative code. The code is -2 while the media
     * is being checked, -1 for any other state that is not mounted, and -3 if StatFs throws.
     */
    public static long getAvailableStorage() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_CHECKING.equals(state)) {
            return -2;
        } else if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return -1;
        } else {
            long blockSize;
            long blocks;
            try {
                StatFs statFs = new StatFs(MediaQuery.EXTERNAL_STORAGE_PATH);
                blocks = statFs.getAvailableBlocksLong();
                blockSize = statFs.getBlockSizeLong();
            } catch (Exception ee) {
                return -3;
            }
            // Free bytes are the available block count times the block size. For example, 1000
            // blocks of 4096 bytes give 4,096,000.
            return blocks * blockSize;
        }
    }

    /**
     * Sizes are given in dp and converted to pixels, so the ring looks the same on every screen
     * density. The drawable is not started here.
     */
    public static CircularProgressDrawable createLoadingIndicator(Context context) {
        CircularProgressDrawable progress = new CircularProgressDrawable(context);
        progress.setStrokeWidth(DensityUtil.dpToPx(context, 5));
        progress.setStrokeCap(Paint.Cap.ROUND);
        progress.setCenterRadius(DensityUtil.dpToPx(context, 20));
        progress.setColorSchemeColors(context.getResources().getColor(ColorIds.progress_color));
        return progress;
    }

    /**
     * The dialog must already be shown, because its message view is looked up by the platform id
     * android.R.id.message.
     */
    public static void setDialogTextColor(AlertDialog dialog, Context context) {
        ((TextView) dialog.findViewById(android.R.id.message)).setTextColor(context.getResources().getColor(ColorIds.dialog_message_color));
    }

    /**
     * The layout must contain children with the empty_image and empty_text ids. Both arguments are
     * resource ids, not a bitmap or a string.
     */
    public static void setEmptyState(LinearLayout layout, int imageId, int stringId) {
        ((AppCompatImageView) layout.findViewById(ResourceIds.empty_image)).setImageResource(imageId);
        ((TextView) layout.findViewById(ResourceIds.empty_text)).setText(stringId);
    }

    public static void showConfirmDialog(Context context, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        // show() returns the displayed dialog, so it can be recolored at once. Building it without
        // showing would leave no message view to find.
        setDialogTextColor(new AlertDialog.Builder(context)
                .setTitle(StringRes.confirm_title)
                .setMessage(StringRes.confirm_message)
                .setPositiveButton(StringRes.confirm_positive, ok)
                .setNegativeButton(StringRes.confirm_negative, cancel)
                .show(), context);
    }

    public static void showInfoDialog(Context context) {
        // A null listener on the positive button means a tap only dismisses the dialog.
        setDialogTextColor(new AlertDialog.Builder(context)
                .setTitle(StringRes.info_title)
                .setMessage(StringRes.info_message)
                .setPositiveButton(StringRes.info_positive, null)
                .show(), context);
    }
}
