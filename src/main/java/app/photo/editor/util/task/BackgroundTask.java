package app.photo.editor.util.task;

import app.photo.gallery.core.executor.BackgroundExecutor;

/**
 * Runs the editor's work off the main thread, on the app's shared background pool.
 */
public class BackgroundTask {
    private BackgroundTask() {
    }

    public static void execute(Runnable task) {
        BackgroundExecutor.getExecutor().execute(task);
    }
}
