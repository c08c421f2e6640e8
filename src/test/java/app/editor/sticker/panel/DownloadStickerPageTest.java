/*
 * Robolectric tests that drive the photo editor against a local store server. Before each test,
 * setup writes two sticker groups and one font into the app's files directory and starts the
 * server on that tree; after each test, teardown stops it. The sticker test opens the sticker tool
 * and moves to the first store group's page. It downloads that group through the group's dialog,
 * adds one of its stickers, then answers the store screen's result. The font test taps a store
 * font once to download it, taps it again to apply it, and then undoes.
 */
package app.editor.sticker.panel;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.photoeditor.activity.MoreActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.model.download.ButtonProgressView;
import com.prisario.photoeditor.model.download.DownloadManager2;
import com.prisario.photoeditor.myview.sticker.StickerView;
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

import app.sticker.download.StickerDownloadDialog;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.TestMedia;
import photo.view.hd.gallery.TestStore;
import photo.view.hd.gallery.TestViews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The store's sticker groups in the editor's sticker strip: a group is downloaded from its page and
 * its stickers are then used from there. The text sticker's fonts beyond the bundled ones come
 * from the store too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = TestStore.SANDBOX)
public class DownloadStickerPageTest {
    /**
     * Started in startServer before each test and stopped in stopServer after it, so each test
     * gets its own server.
     */
    private DownloadServer server;

    @Before
    public void startServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The store tree lives under the app's files directory. Smile is written with 2 and Stars
        // with 3, and later the Smile page is expected to list 2 stickers and its download to
        // leave 2 files.
        File store = new File(app.getFilesDir(), "store");
        TestStore.group(store, "sticker", "Smile", 2, Color.YELLOW);
        TestStore.group(store, "sticker", "Stars", 3, Color.GREEN);
        // A font of the text sticker's list that is not bundled (the first three are).
        new File(store, "font").mkdirs();
        // The first bundled font's bytes are copied into the store as font_03.ttf, so the font at
        // list position 3 has a file to download. Try-with-resources closes the asset stream.
        try (java.io.InputStream in = app.getAssets().open("font/font_01.ttf")) {
            java.nio.file.Files.copy(in, new File(store, "font/font_03.ttf").toPath());
        }
        // Started last, once the groups and the font are on disk.
        server = TestStore.start(store);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The pager's page on screen. */
    private static View currentPage(ViewPager pager) {
        // A ViewPager keeps neighbouring pages as children too. The one on screen is the child
        // whose left edge equals the pager's scroll offset. For example, with 411 px pages, no
        // margin and item 1 current, scrollX is 411 and the child at left 411 is returned.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        // Reached when no child sits exactly at the scroll offset, as happens mid-swipe.
        throw new AssertionError("no page on screen");
    }

    private static PhotoEditorActivity openEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted up front so the editor can read the picture without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A 64 by 48 red picture is written into a Trip folder and handed to the editor as the
        // intent's data URI.
        File picture = TestMedia.picture(new File(TestMedia.folder(), "Trip"), "sticker_me.jpg", 64, 48, Color.RED);
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class,
                new Intent(app, PhotoEditorActivity.class).setData(Uri.fromFile(picture))).setup().get();
        // Tools are used only once the editor holds a bitmap, so the test polls for it after
        // setup().
        TestViews.waitFor(() -> editor.getCurrentBitmap() != null);
        return editor;
    }

    @Test
    public void storeGroupsShowInTheStripAndAreUsedOnceDownloaded() throws Exception {
        PhotoEditorActivity editor = openEditor();
        StickerView stickerView = editor.findViewById(R.id.editor_sticker_view);

        // The strip gets the store's groups after the bundled one.
        editor.findViewById(R.id.tool_sticker).performClick();
        RecyclerView strip = editor.findViewById(R.id.group_list);
        // Three items: the bundled group at position 0, then Smile and Stars from the store. The
        // count reaches 3 once the store list has arrived.
        TestViews.waitFor(() -> strip.getAdapter().getItemCount() == 3);
        TestViews.pass(300);
        ViewPager pager = editor.findViewById(R.id.sticker_pager);
        // Position 1 is the first store group, Smile, so the pager must move to item 1.
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestViews.pass(300);
        assertEquals(1, pager.getCurrentItem());

        // Not downloaded yet: the page shows the store's pictures and a download button; a tap on
        // one opens the group's dialog, whose button downloads the group through the page.
        View page = currentPage(pager);
        ButtonProgressView pageButton = page.findViewById(R.id.download_progress);
        assertEquals(View.VISIBLE, pageButton.getVisibility());
        RecyclerView stickers = page.findViewById(R.id.sticker_download_list);
        // Smile's two store pictures, matching the count written in setup.
        assertEquals(2, stickers.getAdapter().getItemCount());
        stickers.getChildAt(0).performClick();
        // The tap shows the group's download dialog, taken as the latest dialog Robolectric
        // recorded.
        StickerDownloadDialog dialog = (StickerDownloadDialog) ShadowDialog.getLatestDialog();
        assertEquals("Smile", ((TextView) dialog.findViewById(R.id.tvGroupName)).getText().toString());
        ButtonProgressView dialogButton = dialog.findViewById(R.id.btnDownload);
        dialogButton.performClick();
        // The test waits until the dialog button's state reaches 2. By then both pictures are on
        // disk, and the page's own button has hidden, because page and dialog follow the same
        // download.
        TestViews.waitFor(() -> dialogButton.getState() == 2);
        assertEquals(2, new File(DownloadManager2.basePath + "/Sticker/Smile").list().length);
        assertEquals(View.GONE, pageButton.getVisibility());
        // A second click on the finished button closes the dialog.
        dialogButton.performClick();
        assertFalse(dialog.isShowing());

        // Now a tap on a sticker of the group adds it to the picture.
        TestViews.pass(300);
        // With the group downloaded, a tap adds the sticker instead of opening the dialog, and the
        // sticker count is polled until it reaches 1.
        stickers.getChildAt(1).performClick();
        TestViews.waitFor(() -> stickerView.getStickerCount() == 1);

        // "More" opens the sticker store; a group used there is shown in the strip.
        editor.findViewById(R.id.more).performClick();
        // "More" starts MoreActivity for a result. The test answers that result itself, with a
        // USE_GROUP extra naming Stars.
        ShadowActivity.IntentForResult more = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MoreActivity.class.getName(), more.intent.getComponent().getClassName());
        shadowOf(editor).receiveResult(more.intent, Activity.RESULT_OK, new Intent().putExtra("USE_GROUP", "Stars"));
        TestViews.pass(300);
        // Stars sits at strip position 2, so the pager, looked up again, must show item 2.
        assertEquals(2, ((ViewPager) editor.findViewById(R.id.sticker_pager)).getCurrentItem());
    }

    @Test
    public void storeFontIsDownloadedOnTheFirstTapAndUsedOnTheNext() throws Exception {
        PhotoEditorActivity editor = openEditor();
        editor.findViewById(R.id.tool_text).performClick();
        TestViews.pass(300);
        editor.findViewById(R.id.tab_two).performClick();
        TestViews.pass(300);
        RecyclerView fonts = editor.findViewById(R.id.font_recycler);
        // Item 3 of the font list on tab_two is font_03.ttf, the store copy, since the first three
        // fonts are bundled.
        TestViews.tapItem(fonts, 3);
        // The first tap only downloads. The test waits for state 3 on that key and for a non-empty
        // file at its path.
        TestViews.waitFor(() -> DownloadManager2.getState("font/font_03.ttf") == 3);
        assertTrue(new File(DownloadManager2.getFilePath("font/font_03.ttf")).length() > 0);
        StickerView stickerView = editor.findViewById(R.id.editor_sticker_view);
        // The current text sticker still has typeface style 0, so the first tap did not apply the
        // font.
        assertEquals(0, stickerView.getCurrentTextSticker().getTypefaceStyle());

        TestViews.tapItem(fonts, 3);
        // Once the font is downloaded, the same tap applies style 3, and undo brings the style
        // back to 0.
        assertEquals(3, stickerView.getCurrentTextSticker().getTypefaceStyle());
        editor.findViewById(R.id.editor_undo).performClick();
        assertEquals(0, stickerView.getCurrentTextSticker().getTypefaceStyle());
    }
}
