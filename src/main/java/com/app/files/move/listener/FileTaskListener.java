/*
 * Hooks around each item of a file job; both methods are empty, so subclasses override only the
 * ones they need.
 */
package com.app.files.move.listener;

import android.content.Context;

import com.app.files.model.FileTaskResult;

import app.move.MoveItem;

/**
 * 文件列表每项的监听器，在任务线程回调；默认不做任何事
 */
public class FileTaskListener {

    public void onItemStart(Context context, MoveItem<? extends FileTaskResult> item) {
    }

    public void onItemFinished(Context context, MoveItem<? extends FileTaskResult> item, boolean result) {
    }
}
