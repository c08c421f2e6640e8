package app.photo.gallery.core.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's shared pool for work that must stay off the main thread.
 */
public class BackgroundExecutor {
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    private BackgroundExecutor() {
    }

    public static Executor getExecutor() {
        return EXECUTOR;
    }
}
