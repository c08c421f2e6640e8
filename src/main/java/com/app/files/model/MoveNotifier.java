package com.app.files.model;

import android.content.Context;

/**
 * 移动任务的通知：授权引导和进度，在主线程调用
 */
public interface MoveNotifier {

    void showStepGuide(Context context, int taskId);

    void showFinalGuide(Context context, int taskId);

    /**
     * current and total are -1 while a guide is shown.
     */
    void updateProgress(Context context, int taskId, int current, int total);
}
