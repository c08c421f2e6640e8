/*
 * An Otto `Bus` kept as one lazily created instance, whose `post` hands every event to the bus on
 * the Android main thread, whichever thread calls it.
 */
package app.gallery.event;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

public class MainThreadBus extends Bus {
    private Handler handler;
    private static MainThreadBus instance;

    private MainThreadBus() {
        // Binding the handler to the main looper is what lets `post` move work from any thread
        // onto the main thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public static MainThreadBus getInstance() {
        if (instance == null) {
            synchronized (MainThreadBus.class) {
                if (instance == null) {
                    instance = new MainThreadBus();
                }
            }
        }
        return instance;
    }

    // Events posted from a background thread are re-posted on the main thread
    @Override
    public void post(final Object event) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Going back through `getInstance().post` runs this override again, now on the
                    // main thread, so it takes the else branch and reaches `super.post`.
                    getInstance().post(event);
                }
            });
        } else {
            super.post(event);
        }
    }
}
