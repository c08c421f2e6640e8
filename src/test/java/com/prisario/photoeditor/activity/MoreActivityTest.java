/*
 * Checks the store's group list screen against a local server that TestStore starts over a folder
 * of generated picture groups. Each test opens the screen with an Intent and reads the rows of its
 * RecyclerView. The fixture is rebuilt and the server started before each test, and stopped after
 * it. The single test must run its steps in order, because each one depends on what the step
 * before left in the cache and preferences: a first fetch, a cached read with the server down, a
 * stale request that fails, and a refetch after the catalogue grows.
 */
package com.prisario.photoeditor.activity;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.model.download.ButtonProgressView;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.TestStore;
import photo.view.hd.gallery.TestViews;

import static org.junit.Assert.*;

/**
 * The store list against the stand-in server: fetched when the version changed or the cache is a
 * day old, else read from the cache; rows with preview, count and download state.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = TestStore.SANDBOX)
public class MoreActivityTest {
    private Application app;
    private File store;
    private DownloadServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = new File(app.getFilesDir(), "store");
        // Two background groups and one sticker group; the picture count and colour reappear later
        // as row text ("3 backgrounds") and as the preview's pixel.
        TestStore.group(store, "background", "Beach", 3, Color.BLUE);
        TestStore.group(store, "background", "Sky", 2, Color.CYAN);
        TestStore.group(store, "sticker", "Smile", 2, Color.YELLOW);
        server = TestStore.start(store);
    }

    @After
    public void stopServer() {
        // The test reassigns the server field after a restart, so this stops whichever instance is
        // current at the end.
        server.stop();
    }

    private MoreActivity open(int groupType, int sourceType) {
        // The first extra picks the group type (0 lists backgrounds and 1 lists stickers in the
        // test below); the second is passed through as given.
        Intent intent = new Intent(app, MoreActivity.class).putExtra("INDEX_KEY", groupType).putExtra("SOURCE_KEY", sourceType);
        return Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
    }

    private static RecyclerView list(MoreActivity more) throws InterruptedException {
        // The list joins the container only after loading, so it is looked up again once waitFor
        // has seen it.
        TestViews.waitFor(() -> TestViews.find(more.findViewById(R.id.group_list_container), RecyclerView.class) != null);
        RecyclerView list = TestViews.find(more.findViewById(R.id.group_list_container), RecyclerView.class);
        TestViews.pass(100);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void storeListIsFetchedWhenStaleOrChangedElseReadFromCache() throws Exception {
        RecyclerView list = list(open(0, 0));
        // Only Beach and Sky count; the Smile group belongs to the sticker type.
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Beach", text(row, R.id.group_name));
        assertEquals("3 backgrounds", text(row, R.id.group_count));
        ButtonProgressView button = row.findViewById(R.id.group_download_button);
        // State 0 and the "Download" label are what a row shows before any download has started.
        assertEquals(0, button.getState());
        assertEquals("Download", button.getText().toString());
        // The preview, the group's first picture, comes from the server.
        TestViews.waitFor(() -> {
            Drawable preview = ((ImageView) row.findViewById(R.id.group_icon)).getDrawable();
            return preview instanceof BitmapDrawable && ((BitmapDrawable) preview).getBitmap().getPixel(1, 1) == Color.BLUE;
        });

        // Within a day the list is read from the cache: no server needed.
        server.stop();
        // The sticker rows come from the same earlier fetch, so the single cached response holds
        // both group types.
        RecyclerView sticker = list(open(1, 0));
        assertEquals("Smile", text(sticker.getChildAt(0), R.id.group_name));
        assertEquals("2 stickers", text(sticker.getChildAt(0), R.id.group_count));

        // A day later the version is asked again; without network the message shows.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("last_request_time", System.currentTimeMillis() - 25 * 60 * 60 * 1000L).commit();
        // The stored time is 25 hours back, which is 90,000,000 ms and over a day's 86,400,000 ms,
        // so this open asks the stopped server again.
        MoreActivity offline = open(0, 0);
        TestViews.waitFor(() -> offline.findViewById(R.id.empty_message) != null);
        // The toast is checked only after empty_message exists, which is once the failed request
        // has been handled.
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());

        // A changed catalogue (new version code) is fetched again.
        TestStore.group(store, "background", "Zoo", 1, Color.GREEN);
        // A new server is started over the same folder because the old one was stopped; Zoo makes
        // three backgrounds.
        server = TestStore.start(store);
        list = list(open(0, 0));
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
