// Stand-in for the maker's utility library (com.lb.library): starting and ending activities.
// verify() stands in for the maker's check of the app's signing key. No package is signed under
// this build, so it checks nothing and does nothing.
package com.lb.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class AndroidUtil {

    public static void start(Context context, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void end(Activity activity) {
        activity.finish();
    }

    public static void verify(Context context, int signature) {
    }
}
