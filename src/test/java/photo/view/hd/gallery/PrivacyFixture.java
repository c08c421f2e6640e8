package photo.view.hd.gallery;

import android.Manifest;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lb.library.ClickUtil;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.MyApplication;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.lock.LockView;
import com.prisario.gallery.view.lock.PatternLockView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.core.CountdownManager;
import app.core.DefaultValues;
import app.core.ImageActions;
import app.gallery.album.BasePage;
import app.gallery.data.ImageDbManager;
import app.gallery.data.MediaScanner;
import app.gallery.menu.PopupItem;
import app.hide.db.HiddenImageDao;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the privacy tests: a fresh process, hidden media, the privacy tab, menus, drawing a pattern. */
public final class PrivacyFixture {
    private PrivacyFixture() {
    }

    /**
     * A new process as far as the privacy screens go: TestProcess drops the data singletons, and the
     * static lock state (unlock flag, lock-out count, countdown listeners, click debounce) starts
     * over. Storage is granted.
     */
    public static void freshProcess() throws Exception {
        TestProcess.fresh();
        Application app = RuntimeEnvironment.getApplication();
        // As on a device, the app's external files (and so the TestMedia folder) lie under external
        // storage, which the FileProvider's external-path serves.
        File storage = app.getExternalFilesDir(null);
        while (!storage.getName().equals("Android")) {
            storage = storage.getParentFile();
        }
        ShadowEnvironment.setExternalStorageDirectory(storage.getParentFile().toPath());
        staticField(CountdownManager.class, "instance").set(null, null);
        CountdownManager.getInstance().createTimer();
        DefaultValues.FLAG_TWO = false;
        DefaultValues.FLAG_FOUR = false;
        Method initSettings = MyApplication.class.getDeclaredMethod("initSettings");
        initSettings.setAccessible(true);
        initSettings.invoke(app);
        staticField(LockView.class, "failedCount").set(null, 0);
        staticField(LockView.class, "lockedOut").set(null, false);
        staticField(ClickUtil.class, "lastClickTime").set(null, 0L);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A "Trip" folder with the given pictures, scanned into the app's database. */
    public static File scannedAlbum(String... names) throws Exception {
        String[] paths = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            paths[i] = "Trip/" + names[i];
        }
        scannedPictures(paths);
        return new File(TestMedia.folder(), "Trip");
    }

    /** Pictures at the given folder/name paths of the media folder, scanned into the app's database. */
    public static void scannedPictures(String... paths) throws Exception {
        File media = TestMedia.folder();
        for (String path : paths) {
            File file = new File(media, path);
            TestMedia.picture(file.getParentFile(), file.getName());
        }
        MediaScanner.getInstance().scheduleScan();
        TestProcess.waitFor(() -> ImageDbManager.getInstance().getAllImages().size() == paths.length);
    }

    /** Hides every scanned picture through the app's hide action (a password must be set). */
    public static void hideAll(BaseActivity activity) throws Exception {
        hide(activity, ImageDbManager.getInstance().getAllImages());
    }

    /** Hides the given scanned pictures through the app's hide action and waits until they are in the vault. */
    public static void hide(BaseActivity activity, List<ImageEntity> pictures) throws Exception {
        int count = HiddenImageDao.getInstance().queryVisible(false).size() + pictures.size();
        assertTrue(ImageActions.hideImages(activity, pictures, null));
        TestProcess.waitFor(() -> HiddenImageDao.getInstance().queryVisible(false).size() == count);
    }

    /** Taps the privacy tab of the main screen's navigation bar and returns the tab's view. */
    public static View openPrivacyTab(MainActivity main) throws Exception {
        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(3).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(3, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
        Field privacyTab = MainActivity.class.getDeclaredField("privacyAdapter");
        privacyTab.setAccessible(true);
        return ((BasePage) privacyTab.get(main)).getRootView();
    }

    /** Taps the entry with the given text in the popup menu that is showing. */
    public static void chooseMenuItem(String text) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            ListView list = TestViews.find(windows.getRootView(name), ListView.class);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                PopupItem item = (PopupItem) list.getAdapter().getItem(i);
                String title = item.getTitle() != null ? item.getTitle() : list.getContext().getString(item.getId());
                if (title.equals(text)) {
                    list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getAdapter().getItemId(i));
                    shadowOf(getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no menu entry " + text);
    }

    /** Lets the given time pass on the main looper (animations, delayed posts, click debounce). */
    public static void pass(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Draws through the given cells (row-major indices) of the pattern grid with one finger. */
    public static void drawPattern(PatternLockView grid, int... cells) {
        // A frame passes first, so a grid that was just shown is laid out.
        pass(20);
        int size = Math.min(grid.getWidth(), grid.getHeight());
        assertTrue("pattern grid not laid out", size > 0);
        // The grid centres cells 7 units apart from unit 3, in 20 units of the shorter side (3x3).
        float unit = size / 20f;
        float shiftX = (grid.getWidth() - size) / 2f;
        float shiftY = (grid.getHeight() - size) / 2f;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = ((cells[i] % 3) * 7 + 3) * unit + shiftX;
            float y = ((cells[i] / 3) * 7 + 3) * unit + shiftY;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            touch(grid, down, action, x, y);
            if (i == cells.length - 1) {
                touch(grid, down, MotionEvent.ACTION_UP, x, y);
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    private static void touch(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The first visible RecyclerView under root. */
    public static RecyclerView recycler(View root) {
        return TestViews.find(root, RecyclerView.class);
    }

    /** The private folder with the given name in the folder row of the unlocked privacy list. */
    public static View privateFolder(View privacyTab, String name) throws Exception {
        View[] folder = new View[1];
        TestProcess.waitFor(() -> {
            RecyclerView list = recycler(privacyTab);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                if (list.getChildAt(i) instanceof RecyclerView) {
                    folder[0] = childWithText((RecyclerView) list.getChildAt(i), name);
                }
            }
            return folder[0] != null;
        });
        return folder[0];
    }

    /** The direct child of the list that shows the given text somewhere inside. */
    public static View itemWithText(RecyclerView list, String text) {
        View item = childWithText(list, text);
        if (item == null) {
            throw new AssertionError("no item shows " + text);
        }
        return item;
    }

    private static View childWithText(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static Field staticField(Class<?> cls, String name) throws NoSuchFieldException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
