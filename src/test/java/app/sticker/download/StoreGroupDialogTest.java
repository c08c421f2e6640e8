package app.sticker.download;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.MoreActivity;
import com.prisario.photoeditor.model.download.ButtonProgressView;
import com.prisario.photoeditor.model.download.DownloadManager2;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.TestStore;
import photo.view.hd.gallery.TestViews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The store's group dialog: paging through the groups, a download with progress, a stopped one,
 * and "use" handing the group back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = TestStore.SANDBOX)
public class StoreGroupDialogTest {
    private DownloadServer server;

    @Before
    public void startServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File store = new File(app.getFilesDir(), "store");
        TestStore.group(store, "background", "Beach", 3, Color.BLUE);
        TestStore.group(store, "background", "Sky", 1, Color.CYAN);
        // A large file, so that a download is still running when it is stopped.
        try (FileOutputStream out = new FileOutputStream(new File(store, "background/Sky/02.png"))) {
            out.write(new byte[8 << 20]);
        }
        server = TestStore.start(store);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String text(StoreGroupDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void pageDownloadStopAndUseGroup() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class).putExtra("INDEX_KEY", 0).putExtra("SOURCE_KEY", 1);
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
        TestViews.waitFor(() -> TestViews.find(more.findViewById(R.id.group_list_container), RecyclerView.class) != null);
        RecyclerView list = TestViews.find(more.findViewById(R.id.group_list_container), RecyclerView.class);
        TestViews.pass(100);
        list.getChildAt(0).performClick();
        StoreGroupDialog dialog = (StoreGroupDialog) ShadowDialog.getLatestDialog();
        assertEquals("Beach", text(dialog, R.id.titleText));
        assertEquals("3 backgrounds", text(dialog, R.id.countText));
        ButtonProgressView button = dialog.findViewById(R.id.downloadButton);
        assertEquals(0, button.getState());

        // The next page is the next group.
        dialog.findViewById(R.id.nextButton).performClick();
        assertEquals("Sky", text(dialog, R.id.titleText));
        assertEquals("2 backgrounds", text(dialog, R.id.countText));

        // Paging on stops the download that runs: back on its page it is to be downloaded again.
        button.performClick();
        assertEquals(1, button.getState());
        assertEquals("0%", button.getText().toString());
        dialog.findViewById(R.id.previousButton).performClick();
        assertEquals("Beach", text(dialog, R.id.titleText));
        Thread.sleep(300);
        TestViews.pass(100);
        dialog.findViewById(R.id.nextButton).performClick();
        assertEquals(0, button.getState());
        dialog.findViewById(R.id.previousButton).performClick();

        // A download runs to "use", with its files in the group's folder.
        button.performClick();
        TestViews.waitFor(() -> button.getState() == 2);
        assertEquals("Use", button.getText().toString());
        assertEquals(3, new File(DownloadManager2.basePath + "/Background/Beach").list().length);

        // "Use" hands the group back to the caller, which learns that the data changed.
        button.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(more.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(more).getResultCode());
        assertEquals("Beach", shadowOf(more).getResultIntent().getStringExtra("USE_GROUP"));
        assertTrue(shadowOf(more).getResultIntent().getBooleanExtra("LOCAL_DATA_CHANGE", false));
        // The list's row shows the group as downloaded.
        TestViews.pass(100);
        assertEquals(2, ((ButtonProgressView) list.getChildAt(0).findViewById(R.id.group_download_button)).getState());
    }
}
