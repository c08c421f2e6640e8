/*
 * A single worker thread runs submitted jobs one after another, so jobs submitted here never
 * overlap.
 */
package com.app.files.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件任务按提交顺序逐个在后台线程执行
 */
public class TaskManager {
    private static final TaskManager instance = new TaskManager();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static TaskManager getInstance() {
        return instance;
    }

    public void submit(Runnable task) {
        executor.execute(task);
    }
}
