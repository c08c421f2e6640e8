// Stand-in for the maker's utility library (com.lb.library.permission): runtime permission checks
// and requests. The activity passes its onRequestPermissionsResult here, and the outcome comes
// back through PermissionCallbacks.
package com.lb.library.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lb.library.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionManager {

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Held permissions are reported granted at once. Otherwise the system dialog is shown,
     * preceded by the rationale dialog when one is due; cancelling the rationale reports a
     * denial.
     */
    public static void requestPermissions(final PermissionRequest request) {
        if (hasPermissions(request.activity, request.permissions)) {
            if (request.activity instanceof PermissionCallbacks) {
                ((PermissionCallbacks) request.activity).onPermissionsGranted(request.requestCode,
                        new ArrayList<>(Arrays.asList(request.permissions)));
            }
            return;
        }
        CommonDialog.DialogParams params = request.rationaleParams;
        if (params == null || params.message == null || !shouldShowRationale(request)) {
            ActivityCompat.requestPermissions(request.activity, request.permissions, request.requestCode);
            return;
        }
        params.positiveButtonText = request.activity.getString(android.R.string.ok);
        params.negativeButtonText = request.activity.getString(android.R.string.cancel);
        params.positiveButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(request.activity, request.permissions, request.requestCode);
            }
        };
        params.negativeButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (request.activity instanceof PermissionCallbacks) {
                    ((PermissionCallbacks) request.activity).onPermissionsDenied(request.requestCode,
                            new ArrayList<>(Arrays.asList(request.permissions)));
                }
            }
        };
        new CommonDialog(request.activity, params).show();
    }

    private static boolean shouldShowRationale(PermissionRequest request) {
        for (String permission : request.permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(request.activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each receiver that implements PermissionCallbacks gets one call: onPermissionsGranted with
     * the granted permissions when any was granted (the receiver checks for a partial grant),
     * otherwise onPermissionsDenied with the denied ones.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        for (Object receiver : receivers) {
            if (!(receiver instanceof PermissionCallbacks)) {
                continue;
            }
            if (!granted.isEmpty()) {
                ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
            } else if (!denied.isEmpty()) {
                ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
            }
        }
    }
}
