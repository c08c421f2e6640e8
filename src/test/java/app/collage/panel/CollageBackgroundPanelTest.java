/*
 * Runs a Robolectric test of the grid collage's background tool against a local download server
 * that serves a store folder built before each test and is stopped after it. The test works
 * through one activity in order, and each step leans on the state the step before left behind. It
 * picks a colour and confirms it, then cancels a preset so the colour returns, then picks a
 * blurred photo. It downloads the Beach group from its dialog and uses one of its pictures. It
 * then opens the store through More, opens the sticker strip, and finally starts two new collages
 * with OPEN_KEY extras.
 */
package app.collage.panel;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.activity.MoreActivity;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.model.download.ButtonProgressView;
import com.prisario.photoeditor.model.download.DownloadManager2;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.prisario.server.DownloadServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import app.sticker.download.GroupGridDialog;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.TestMedia;
import photo.view.hd.gallery.TestStore;
import photo.view.hd.gallery.TestViews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The collage's backgrounds: a colour, a preset drawable, a blurred photo, and a picture of a
 * store group, downloaded from the strip and used from there; the store's sticker groups in the
 * collage's sticker strip.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = TestStore.SANDBOX)
public class CollageBackgroundPanelTest {
    /**
     * Local server for the store, started before each test and stopped after it, so every test
     * sees the same two groups.
     */
    private DownloadServer server;

    @Before
    public void startServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both groups live in a store folder under the app's files dir: a background group Beach
        // with 2 blue pictures and a sticker group Smile with 3 yellow ones. The Beach count of 2
        // is what the More step expects later.
        File store = new File(app.getFilesDir(), "store");
        TestStore.group(store, "background", "Beach", 2, Color.BLUE);
        TestStore.group(store, "sticker", "Smile", 3, Color.YELLOW);
        server = TestStore.start(store);
    }

    @After
    public void stopServer() {
        // Stops the server so a later test can start its own on a fresh store.
        server.stop();
    }

    /** Taps the item of the list shown in the popup panel. */
    private static void tapInPopup(GridCollageActivity collage, int position) {
        // Lets the popup finish opening before its list is searched; without the pause the
        // RecyclerView may not be laid out yet.
        TestViews.pass(300);
        TestViews.tapItem(TestViews.find(collage.findViewById(R.id.popup_container), RecyclerView.class), position);
    }

    @Test
    public void backgroundsAndStoreGroupsInTheCollage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions let the collage read the two photos written to external media.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = new File(TestMedia.folder(), "Trip");
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(new Photo(TestMedia.picture(dir, "a.png", 40, 40, Color.RED).getPath(), 40, 40));
        photos.add(new Photo(TestMedia.picture(dir, "b.png", 40, 40, Color.GREEN).getPath(), 40, 40));
        // The photos go in through the PHOTO_DATUM extra, and setup() drives the activity through
        // its whole start-up lifecycle.
        GridCollageActivity collage = Robolectric.buildActivity(GridCollageActivity.class,
                new Intent(app, GridCollageActivity.class).putParcelableArrayListExtra("PHOTO_DATUM", photos)).setup().get();
        TestViews.pass(500);
        JigsawModelLayout layout = collage.findViewById(R.id.collage_layout);
        collage.findViewById(R.id.collage_tool_layout).performClick();
        collage.findViewById(R.id.tab_background).performClick();
        // More, overlay, photo, colour, presets, then the store's group.
        RecyclerView strip = collage.findViewById(R.id.folder_recycler);
        // Six items are five fixed entries plus the one background group on the store; the sticker
        // group Smile is not counted in this strip.
        TestViews.waitFor(() -> strip.getAdapter().getItemCount() == 6);
        TestViews.pass(300);

        // A colour, kept by confirm.
        TestViews.tapItem(strip, 3);
        tapInPopup(collage, 2);
        Object colour = layout.getBackgroundObject();
        // The colour is a boxed int, so assertEquals compares it with the autoboxed literal by
        // value.
        assertEquals(0xFF9E9E9E, colour);
        collage.findViewById(R.id.confirm_button).performClick();
        // assertSame shows that confirm keeps the very object picked, not a copy.
        assertSame(colour, layout.getBackgroundObject());

        // A preset drawable; cancelled, the colour comes back.
        TestViews.tapItem(strip, 4);
        tapInPopup(collage, 1);
        assertTrue(layout.getBackgroundObject() instanceof Drawable);
        // The cancel button lives inside the popup's panel view, not in the activity's own layout.
        TestViews.find(collage.findViewById(R.id.popup_container), View.class).findViewById(R.id.btn_cancel).performClick();
        assertSame(colour, layout.getBackgroundObject());

        // One of the collage's photos, blurred.
        TestViews.tapItem(strip, 2);
        tapInPopup(collage, 1);
        // Blurring finishes off the main thread, so the test polls until the background turns into
        // a Bitmap.
        TestViews.waitFor(() -> layout.getBackgroundObject() instanceof Bitmap);
        // The background path must point at one of the collage's own photos in the Trip folder.
        assertTrue(layout.getBackgroundPath().startsWith(dir.getPath()));
        collage.findViewById(R.id.button_confirm).performClick();

        // The store's group: downloaded from its dialog, then used.
        TestViews.tapItem(strip, 5);
        // A group that is not yet downloaded opens a GroupGridDialog instead of a popup, titled
        // with the group's name.
        GroupGridDialog dialog = (GroupGridDialog) ShadowDialog.getLatestDialog();
        assertEquals("Beach", ((TextView) dialog.findViewById(R.id.titleText)).getText().toString());
        ButtonProgressView button = dialog.findViewById(R.id.downloadButton);
        button.performClick();
        // The test waits for state 2; after that, the strip item's download marker has to be GONE.
        TestViews.waitFor(() -> button.getState() == 2);
        TestViews.pass(300);
        assertEquals(View.GONE, strip.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.folder_download).getVisibility());
        // A second click on the same button closes the dialog and puts the group to use.
        button.performClick();
        assertFalse(dialog.isShowing());
        // The blurred photo bitmap is kept so the wait below can tell when the Beach picture has
        // replaced it.
        Object blurred = layout.getBackgroundObject();
        tapInPopup(collage, 1);
        // The path is checked first because it is set on the tap, while the bitmap arrives later.
        assertTrue(layout.getBackgroundPath().startsWith(DownloadManager2.basePath + "/Background/Beach/"));
        TestViews.waitFor(() -> layout.getBackgroundObject() != blurred);
        Bitmap background = (Bitmap) layout.getBackgroundObject();
        int pixel = background.getPixel(background.getWidth() / 2, background.getHeight() / 2);
        // The centre pixel must be strongly blue and barely red, matching the colour Beach was
        // built with; the loose bounds allow for compression and scaling. On failure the pixel's
        // hex value is the message.
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 200 && Color.red(pixel) < 50);
        collage.findViewById(R.id.done_button).performClick();

        // "More" opens the background store; a group used there opens here.
        TestViews.tapItem(strip, 0);
        ShadowActivity.IntentForResult more = shadowOf(collage).getNextStartedActivityForResult();
        // More is started for a result with request code 7 and targets MoreActivity.
        assertEquals(7, more.requestCode);
        assertEquals(MoreActivity.class.getName(), more.intent.getComponent().getClassName());
        // This simulates the store returning USE_GROUP "Beach". The collage then opens that
        // group's panel, with its title and its 2 pictures.
        shadowOf(collage).receiveResult(more.intent, Activity.RESULT_OK, new Intent().putExtra("USE_GROUP", "Beach"));
        TestViews.pass(300);
        assertEquals("Beach", ((TextView) collage.findViewById(R.id.title_text)).getText().toString());
        assertEquals(2, TestViews.find(collage.findViewById(R.id.popup_container), RecyclerView.class).getAdapter().getItemCount());

        // The store's sticker groups are in the collage's sticker strip too.
        collage.onBackPressed();
        collage.onBackPressed();
        collage.findViewById(R.id.collage_tool_sticker).performClick();
        TestViews.pass(300);
        // The sticker tool's group tabs hold two entries with Smile on the store.
        assertEquals(2, ((RecyclerView) collage.findViewById(R.id.rvGroupTabs)).getAdapter().getItemCount());

        // A collage opened from the store with the group (OPEN_KEY 0) shows its pictures at once.
        GridCollageActivity fromStore = Robolectric.buildActivity(GridCollageActivity.class, new Intent(app, GridCollageActivity.class)
                .putParcelableArrayListExtra("PHOTO_DATUM", photos).putExtra("OPEN_KEY", 0).putExtra("OPEN_GROUP_NAME", "Beach")).setup().get();
        TestViews.pass(500);
        assertEquals("Beach", ((TextView) fromStore.findViewById(R.id.title_text)).getText().toString());
        // With a sticker group (OPEN_KEY 1) its page shows, also after the strip's refresh from
        // the store has come back.
        GridCollageActivity fromStickerStore = Robolectric.buildActivity(GridCollageActivity.class, new Intent(app, GridCollageActivity.class)
                .putParcelableArrayListExtra("PHOTO_DATUM", photos).putExtra("OPEN_KEY", 1).putExtra("OPEN_GROUP_NAME", "Smile")).setup().get();
        TestViews.pass(500);
        // A real sleep gives the strip's background refresh from the server time to come back. The
        // pass after it runs whatever that refresh posted, so the pager check comes after the
        // refresh.
        Thread.sleep(500);
        TestViews.pass(100);
        // Page 1 of the sticker pager is the one the OPEN_GROUP_NAME Smile extra asked for.
        assertEquals(1, ((ViewPager) fromStickerStore.findViewById(R.id.stickerPager)).getCurrentItem());
    }
}
