/*
 * When the system locale changes, resets DateFormatter and posts PositionedImage.of(0) on
 * MainThreadBus, the same event DataChangeReceiver sends when the day changes. One lazily created
 * instance is registered and unregistered per activity.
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

/**
 * 语言变化
 */
public class LocaleChangeReceiver extends BroadcastReceiver {
    private static volatile LocaleChangeReceiver instance;

    /**
     * Uses double-checked locking on the class with a volatile field, so only one instance is
     * created across threads.
     */
    public static LocaleChangeReceiver getInstance() {
        if (instance == null) {
            synchronized (LocaleChangeReceiver.class) {
                if (instance == null) {
                    instance = new LocaleChangeReceiver();
                }
            }
        }
        return instance;
    }

    public void register(BaseActivity activity) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        activity.registerReceiver(this, filter);
    }

    public void unregister(BaseActivity activity) {
        activity.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is checked even though the filter only registers this one.
        if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            DateFormatter.reset();
            MainThreadBus.getInstance().post(PositionedImage.of(0));
        }
    }
}
