/*
 * Shows MainThreadBus handing events posted on another thread over to the main looper. The test
 * registers itself, posts from a worker, and finds nothing delivered until the main looper is
 * idled. It then sees exactly one delivery, on the main thread.
 */
package app.gallery.event;

import android.os.Looper;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainThreadBusTest {
    /**
     * The thread of each onStub delivery, in order.
     */
    private final List<Thread> threads = new ArrayList<>();

    @Subscribe
    public void onStub(Stub stub) {
        threads.add(Thread.currentThread());
    }

    @Test
    public void eventFromBackgroundThreadReachesSubscriberOnMainThread() throws Exception {
        MainThreadBus.getInstance().register(this);
        Thread worker = new Thread(() -> MainThreadBus.getInstance().post(new Stub()));
        worker.start();
        worker.join();
        assertEquals(0, threads.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, threads.size());
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
        MainThreadBus.getInstance().unregister(this);
    }
}
