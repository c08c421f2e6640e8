// Stand-in for the maker's utility library (com.lb.library.permission): a dialog that sends the
// user to this app's system settings screen to grant permissions. The settings screen is opened
// with startActivityForResult(requestCode), so the activity's onActivityResult picks up the flow
// when the user comes back; cancelling the dialog delivers RESULT_CANCELED there the same way.
package com.lb.library.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lb.library.dialog.CommonDialog;

import java.lang.reflect.Method;

public class AppSettingsDialog {
    private static final String DEFAULT_MESSAGE = "This app needs the requested permissions to work. "
            + "Open the app settings and allow them under Permissions.";

    private final Activity activity;
    private final CommonDialog.DialogParams params;
    private final int requestCode;

    private AppSettingsDialog(Builder builder) {
        this.activity = builder.activity;
        this.params = builder.params != null ? builder.params : CommonDialog.DialogParams.create(builder.activity);
        this.requestCode = builder.requestCode;
    }

    public void show() {
        if (params.message == null) {
            params.message = DEFAULT_MESSAGE;
        }
        params.positiveButtonText = activity.getString(android.R.string.ok);
        params.negativeButtonText = activity.getString(android.R.string.cancel);
        params.positiveButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivityForResult(intent, requestCode);
            }
        };
        params.negativeButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deliverCancelled();
            }
        };
        new CommonDialog(activity, params).show();
    }

    /**
     * onActivityResult is protected, so it is reached by reflection; the call dispatches to the
     * activity's own override.
     */
    private void deliverCancelled() {
        try {
            Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            method.setAccessible(true);
            method.invoke(activity, requestCode, Activity.RESULT_CANCELED, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private final Activity activity;
        private CommonDialog.DialogParams params;
        private int requestCode;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setDialogParams(CommonDialog.DialogParams params) {
            this.params = params;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(this);
        }
    }
}
