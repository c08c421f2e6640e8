// Stand-in for the maker's utility library (com.lb.library): platform version check.
package com.lb.library;

import android.os.Build;

public class SdkVersion {

    public static boolean isAtLeast(int sdkInt) {
        return Build.VERSION.SDK_INT >= sdkInt;
    }
}
