// Stand-in for the maker's gift detail dialog (com.prisario.appwall.display). There are no gifts,
// so nothing is shown.
package com.prisario.appwall.display;

import android.app.Activity;

import com.prisario.appwall.GiftEntity;

public class GiftDisplay {

    public static void showGiftDetail(Activity activity, GiftEntity gift, Runnable onClosed) {
    }
}
