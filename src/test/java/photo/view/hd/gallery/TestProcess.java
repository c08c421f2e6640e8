package photo.view.hd.gallery;

import android.Manifest;

import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.entity.ImageEntity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import app.gallery.data.ImageDbManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host gives each test a new Application but keeps the classes, so the app's lazy singletons
 * would still hold the previous test's databases, media scanner, bus subscribers, file-provider
 * roots and lock tries. fresh() drops them, as a new process would; call it first in a test.
 */
public final class TestProcess {
    private static final String[] SINGLETONS = {
            "app.gallery.data.ImageDbManager",
            "app.hide.db.HiddenImageDao",
            "app.gallery.data.MediaScanner",
            "app.gallery.event.MainThreadBus",
    };

    private TestProcess() {
    }

    public static void fresh() throws Exception {
        for (String name : SINGLETONS) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // FileProvider keeps the storage roots of the first test it served
        Field roots = Class.forName("androidx.core.content.FileProvider").getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // The lock screens' count of wrong tries
        Class<?> lockView = Class.forName("com.prisario.gallery.view.lock.LockView");
        for (String name : new String[]{"failedCount", "lockedOut"}) {
            Field field = lockView.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, field.getType() == int.class ? (Object) 0 : (Object) false);
        }
    }

    /** Runs the main looper and waits (at most 10 s) until background work makes the condition true. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                shadowOf(getMainLooper()).idle();
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for background work", condition.call());
    }

    /** fresh(), storage granted as a user grants it, and a fresh media folder. */
    public static File freshMedia() throws Exception {
        fresh();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return TestMedia.folder();
    }

    /** The gallery database's row of a file, or null. */
    public static ImageEntity row(File file) {
        return ImageDbManager.getInstance().getImageByPath(file.getPath());
    }

    /** Starts the main screen and waits until its scan has put the given files into the gallery. */
    public static MainActivity startWithScannedMedia(File... files) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> {
            for (File file : files) {
                if (row(file) == null) {
                    return false;
                }
            }
            return true;
        });
        return main;
    }
}
