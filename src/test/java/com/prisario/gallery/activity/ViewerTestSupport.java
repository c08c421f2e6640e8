package com.prisario.gallery.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.subscaleview.ScaleImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;

import app.core.ViewUtils;
import app.gallery.data.ImageDbManager;
import app.gallery.data.MediaScanner;
import app.gallery.menu.PopupItem;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.TestMedia;
import photo.view.hd.gallery.TestProcess;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static photo.view.hd.gallery.TestProcess.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the viewer tests: a scanned media folder, waiting for background work, following started screens. */
public final class ViewerTestSupport {
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    private ViewerTestSupport() {
    }

    /** Writes the named pictures (and .mp4 videos) into folder "Trip" of a fresh media folder and waits until the gallery has scanned them. */
    public static File scannedFolder(String... names) throws Exception {
        TestProcess.fresh();
        // as on a device, the app's external files lie under the external storage root (DCIM, Pictures, ...)
        Path root = RuntimeEnvironment.getApplication().getExternalFilesDir(null).toPath().resolve("../../../").normalize();
        ShadowEnvironment.setExternalStorageDirectory(root);
        ShadowEnvironment.setExternalStoragePublicDirectory(root);
        // FileProvider keeps the roots it resolved, which name the previous test's storage
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = new File(TestMedia.folder(), "Trip");
        dir.mkdirs();
        for (int i = 0; i < names.length; i++) {
            if (names[i].endsWith(".mp4")) {
                // a video's bytes; players and extractors get its content registered by the test
                Files.write(new File(dir, names[i]).toPath(), new byte[2048]);
            } else {
                TestMedia.picture(dir, names[i], 64, 48, COLORS[i % COLORS.length]);
            }
            // distinct dates keep the gallery's newest-first order fixed: names[0] is the newest
            new File(dir, names[i]).setLastModified(1700000000000L - i * 60000L);
        }
        MediaScanner.getInstance().scheduleScan();
        waitFor(() -> ImageDbManager.getInstance().getAllImages().size() == names.length);
        return dir;
    }

    /** Starts the activity the given one started last, as the system would, and checks its class. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return show(cls, intent);
    }

    /** Starts the activity and gives its window the focus, as the system does once it shows. */
    public static <T extends Activity> T show(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get();
    }

    /** Opens the scanned album and taps its picture at the given position, which opens the viewer. */
    public static PhotoPreviewActivity openViewerAt(int position) throws Exception {
        GroupEntity album = ImageDbManager.getInstance().getBucketGroups(0).get(0);
        AlbumImageActivity albumActivity = Robolectric.buildActivity(AlbumImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbumImageActivity.class).putExtra("group_entity", album)).setup().get();
        RecyclerView grid = albumActivity.findViewById(R.id.recyclerview);
        waitFor(() -> grid.getChildCount() > position);
        grid.getChildAt(position).performClick();
        PhotoPreviewActivity viewer = next(albumActivity, PhotoPreviewActivity.class);
        shadowOf(getMainLooper()).idle();
        return viewer;
    }

    /** Clicks the view as a user does, a moment after the previous click. */
    public static void click(View view) throws Exception {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        // the app's double-click guard reads the wall clock, which the idling above doesn't move
        Field lastClick = ViewUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
        view.performClick();
    }

    /** Picks the entry with the given title from the popup menu shown last. */
    public static void choosePopupItem(int titleRes) {
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((PopupItem) list.getAdapter().getItem(i)).getId() == titleRes) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no popup item " + RuntimeEnvironment.getApplication().getString(titleRes));
    }

    /** The MediaStore Uri of the file, as other apps get it. */
    public static Uri mediaUri(File file) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{"_id"}, "_data=?", new String[]{file.getPath()}, null)) {
            cursor.moveToFirst();
            return MediaStore.Files.getContentUri("external").buildUpon().appendPath(cursor.getString(0)).build();
        }
    }

    /** The zoomable image view of the viewer's current page. */
    public static ScaleImageView currentImage(Activity activity) {
        ViewPager2 pager = activity.findViewById(R.id.preview_view_pager);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        return pages.findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView.findViewById(R.id.preview_image_view);
    }
}
