/*
 * Watches clock and date broadcasts and compares the formatted current date with the last one
 * seen. When they differ, it resets DateFormatter and posts PositionedImage.of(0) on
 * MainThreadBus. One shared instance is registered and unregistered per activity.
 */
package com.prisario.gallery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.gallery.event.MainThreadBus;
import app.gallery.event.PositionedImage;
import app.core.DateFormatter;

import com.prisario.gallery.base.BaseActivity;

public class DataChangeReceiver extends BroadcastReceiver {
    private static volatile DataChangeReceiver instance;

    /**
     * Holds the formatted date from when the receiver was created. It is updated only after a
     * change is detected.
     */
    private String lastDate = DateFormatter.format(System.currentTimeMillis());

    public static DataChangeReceiver getInstance() {
        if (instance == null) {
            synchronized (DataChangeReceiver.class) {
                if (instance == null) {
                    instance = new DataChangeReceiver();
                }
            }
        }
        return instance;
    }

    public void register(BaseActivity activity) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        // TIME_TICK arrives every minute, so a change of day is noticed within a minute even when
        // no DATE_CHANGED broadcast comes.
        filter.addAction(Intent.ACTION_TIME_TICK);
        activity.registerReceiver(this, filter);
    }

    public void unregister(BaseActivity activity) {
        activity.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String date = DateFormatter.format(System.currentTimeMillis());
        if (!lastDate.equals(date)) {
            DateFormatter.reset();
            MainThreadBus.getInstance().post(PositionedImage.of(0));
            lastDate = date;
        }
    }
}
