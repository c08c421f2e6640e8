/*
 * Robolectric tests for the share screen opened from the viewer's share button. Its strip lists
 * the folder's images, all selected at first; clicks in the strip toggle them, and clicking an app
 * row sends the still-selected images to that app. installChat registers a fake app that accepts
 * image SEND and SEND_MULTIPLE, so the app list has exactly one row. The ViewerTestSupport helpers
 * scan the folder, open the viewer and build the next started activity.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import photo.view.hd.gallery.R;

import static com.prisario.gallery.activity.ViewerTestSupport.click;
import static com.prisario.gallery.activity.ViewerTestSupport.mediaUri;
import static com.prisario.gallery.activity.ViewerTestSupport.next;
import static com.prisario.gallery.activity.ViewerTestSupport.openViewerAt;
import static com.prisario.gallery.activity.ViewerTestSupport.scannedFolder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static photo.view.hd.gallery.TestProcess.waitFor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {
    @Test
    public void sendsTheImagesLeftSelectedInTheStripToThePickedApp() throws Exception {
        // Three scanned images, with the viewer opened at index 1. The strip shows all three and
        // the title counts 3 selected.
        File dir = scannedFolder("red.jpg", "green.jpg", "blue.jpg");
        ComponentName chat = installChat();
        PhotoPreviewActivity viewer = openViewerAt(1);
        click(viewer.findViewById(R.id.preview_share));
        ShareActivity share = next(viewer, ShareActivity.class);
        RecyclerView strip = share.findViewById(R.id.image_recyclerview);
        RecyclerView apps = share.findViewById(R.id.app_recyclerview1);
        waitFor(() -> strip.getVisibility() == View.VISIBLE && strip.getChildCount() == 3 && apps.getChildCount() == 1);
        TextView title = share.findViewById(R.id.title_name);
        assertEquals(share.getString(R.string.share_selected_count, 3), title.getText().toString());

        // Clicking positions 0 and 2 deselects red and blue, so the count goes from 3 to 1 and
        // only green is left.
        click(strip.findViewHolderForAdapterPosition(0).itemView);
        click(strip.findViewHolderForAdapterPosition(2).itemView);
        assertEquals(share.getString(R.string.share_selected_count, 1), title.getText().toString());
        // The app list is awaited again before its single row is clicked.
        waitFor(() -> apps.getChildCount() == 1);
        click(apps.getChildAt(0));
        waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);
        Intent sent = shadowOf(share).getNextStartedActivity();
        // With one image the intent is SEND, carrying green's media URI in EXTRA_STREAM, and the
        // share screen's result is RESULT_OK.
        assertEquals(chat, sent.getComponent());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(mediaUri(new File(dir, "green.jpg")), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());

        // Selecting blue again makes two images, so the send switches to SEND_MULTIPLE with a
        // list. Both sides are compared as sets, so the order of the URIs does not matter.
        click(strip.findViewHolderForAdapterPosition(2).itemView);
        waitFor(() -> apps.getChildCount() == 1);
        click(apps.getChildAt(0));
        waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);
        sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals(new HashSet<>(Arrays.asList(mediaUri(new File(dir, "green.jpg")), mediaUri(new File(dir, "blue.jpg")))),
                new HashSet<>(sent.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void sendsNothingOnceEveryImageIsDeselected() throws Exception {
        scannedFolder("red.jpg", "green.jpg");
        installChat();
        PhotoPreviewActivity viewer = openViewerAt(0);
        click(viewer.findViewById(R.id.preview_share));
        ShareActivity share = next(viewer, ShareActivity.class);
        RecyclerView strip = share.findViewById(R.id.image_recyclerview);
        RecyclerView apps = share.findViewById(R.id.app_recyclerview1);
        waitFor(() -> strip.getChildCount() == 2 && apps.getChildCount() == 1);
        // Both images are deselected, so the app click only shows the selected_picture toast and
        // starts nothing.
        click(strip.findViewHolderForAdapterPosition(0).itemView);
        click(strip.findViewHolderForAdapterPosition(1).itemView);
        click(apps.getChildAt(0));
        assertEquals(share.getString(R.string.selected_picture), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(share).getNextStartedActivity());
    }

    /** Installs an app that takes SEND and SEND_MULTIPLE of images. */
    private static ComponentName installChat() throws Exception {
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(chat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/*");
        filter.addAction(Intent.ACTION_SEND_MULTIPLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(chat, filter);
        return chat;
    }
}
