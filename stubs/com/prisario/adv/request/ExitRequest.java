// Stand-in for the maker's exit ad request (com.prisario.adv.request).
package com.prisario.adv.request;

import android.app.Activity;

public class ExitRequest extends AdRequest {

    public ExitRequest(Activity activity) {
        super(activity);
    }

    public void setShowDialog(boolean showDialog) {
    }
}
