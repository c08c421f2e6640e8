// Stand-in for the maker's utility library (com.lb.library): short toasts from any thread, with an
// optional display time in milliseconds.
package com.lb.library;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, int resId) {
        show(context, context.getString(resId), 0);
    }

    public static void show(Context context, int resId, int millis) {
        show(context, context.getString(resId), millis);
    }

    public static void show(Context context, String text) {
        show(context, text, 0);
    }

    /**
     * millis <= 0 keeps the normal short toast; otherwise the toast is cancelled after millis.
     */
    public static void show(Context context, final String text, final int millis) {
        final Context app = context.getApplicationContext();
        Runnable showToast = new Runnable() {
            @Override
            public void run() {
                final Toast toast = Toast.makeText(app, text, millis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                toast.show();
                if (millis > 0) {
                    MainHandler.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toast.cancel();
                        }
                    }, millis);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast.run();
        } else {
            MainHandler.getInstance().post(showToast);
        }
    }
}
