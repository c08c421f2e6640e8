package com.prisario.gallery.activity;

import android.Manifest;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.gallery.data.ImageDbManager;
import app.gallery.data.MediaScanner;
import app.gallery.event.MainThreadBus;
import app.gallery.menu.PopupItem;
import app.hide.db.HiddenImageDao;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.TestMedia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen over a scanned media folder (Trips: 2 pictures, Pets: 1), and ways to work it as a user does. */
public final class MainScreen {
    private static final List<MainActivity> opened = new ArrayList<>();

    private MainScreen() {
    }

    /**
     * Grants storage, writes the pictures and scans them into the gallery database. The database outlives a
     * test (the app's singletons do), so the rows earlier tests left are dropped first. Call it before start().
     */
    public static File media() throws Exception {
        return media(TestMedia.folder());
    }

    /** media() in the given registered media folder. */
    public static File media(File folder) throws Exception {
        // The event bus outlives a test too: main screens that earlier tests left open would still take its events.
        for (MainActivity activity : opened) {
            try {
                MainThreadBus.getInstance().unregister(activity);
            } catch (IllegalArgumentException alreadyClosed) {
                // closed by its test
            }
        }
        opened.clear();
        ImageDbManager.getInstance().getAllImages().forEach(image -> ImageDbManager.getInstance().deleteImage(image));
        HiddenImageDao.getInstance().queryVisible(false).forEach(image -> HiddenImageDao.getInstance().deleteByPath(image.getFilePath()));
        HiddenImageDao.getInstance().queryTrashed().forEach(image -> HiddenImageDao.getInstance().deleteByPath(image.getFilePath()));
        // FileProvider keeps the storage roots it resolved first (an earlier test's folders) in a static cache.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File trips = new File(folder, "Trips");
        TestMedia.picture(trips, "red.jpg", 64, 48, Color.RED);
        TestMedia.picture(trips, "green.jpg", 64, 48, Color.GREEN);
        TestMedia.picture(new File(folder, "Pets"), "blue.png", 48, 64, Color.BLUE);
        MediaScanner.getInstance().scheduleScan();
        waitFor(() -> paths().containsAll(pathsIn(folder)));
        return folder;
    }

    public static List<String> paths() {
        List<String> paths = new ArrayList<>();
        ImageDbManager.getInstance().getAllImages().forEach(image -> paths.add(image.getFilePath()));
        return paths;
    }

    private static List<String> pathsIn(File folder) {
        List<String> paths = new ArrayList<>();
        for (File dir : folder.listFiles()) {
            for (File file : dir.listFiles()) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    /** Starts the main screen and waits until the all-albums grid shows its tiles. */
    public static MainActivity start() {
        // ClickUtil's last accepted click outlives a test, while Robolectric's clock starts over in each one.
        try {
            java.lang.reflect.Field last = com.lb.library.ClickUtil.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        opened.add(activity);
        waitFor(() -> list(page(activity, 0)).getChildCount() > 0);
        return activity;
    }

    /** Idles the main looper until the condition holds (background loads included), at most 5 s. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(getMainLooper()).idle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** The view of the tab shown in the pager at the given index (tab 0 all, 1 pictures, 2 videos, 3 privacy). */
    public static View page(MainActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.main_viewpager);
        if (pager.getCurrentItem() != index) {
            ((ViewGroup) activity.findViewById(R.id.bottom_navigation)).getChildAt(index).performClick();
            shadowOf(getMainLooper()).idle();
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page at " + index);
    }

    public static RecyclerView list(View root) {
        if (root instanceof RecyclerView) {
            return (RecyclerView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the views with this id under root, in layout order. */
    public static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        if (root.getId() == id && root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return texts;
    }

    /** Clicks a button that drops clicks coming within 500 ms of the last one, as a user does: after a pause. */
    public static void tap(View view) {
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertTrue(view.performClick());
        shadowOf(getMainLooper()).idle();
    }

    /** Opens the toolbar's overflow menu. */
    public static void openMenu(MainActivity activity) {
        activity.findViewById(R.id.menu_more).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Picks the entry with this id (a string id, or a column count) in the popup list shown last. */
    public static void choose(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no popup shown", popup != null && popup.isShowing());
        ListView listView = (ListView) popup.getContentView();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (((PopupItem) listView.getAdapter().getItem(i)).getId() == id) {
                listView.performItemClick(null, i, i);
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no popup entry " + id);
    }

    /** Clicks the first view under root that shows this text. */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
