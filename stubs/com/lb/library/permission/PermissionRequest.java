// Stand-in for the maker's utility library (com.lb.library.permission): what PermissionManager
// asks for, from which activity, under which request code, and the rationale dialog's look.
package com.lb.library.permission;

import android.app.Activity;

import com.lb.library.dialog.CommonDialog;

public class PermissionRequest {
    final Activity activity;
    final int requestCode;
    final String[] permissions;
    final CommonDialog.DialogParams rationaleParams;

    private PermissionRequest(Builder builder) {
        this.activity = builder.activity;
        this.requestCode = builder.requestCode;
        this.permissions = builder.permissions;
        this.rationaleParams = builder.rationaleParams;
    }

    public static class Builder {
        private final Activity activity;
        private final int requestCode;
        private final String[] permissions;
        private CommonDialog.DialogParams rationaleParams;

        public Builder(Activity activity, int requestCode, String... permissions) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.permissions = permissions;
        }

        /**
         * The rationale dialog is shown, with params.message, only when the platform says a
         * rationale is due and a message is set.
         */
        public Builder setRationaleParams(CommonDialog.DialogParams params) {
            this.rationaleParams = params;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
