/*
 * Tests the viewer that handles VIEW intents sent from other apps. It resolves each intent through
 * the package manager, as the system would, and then checks three things: which pages the pager
 * shows, which toolbar actions are shown or hidden for images and videos, and what share, set-as,
 * delete and cut start or change. A file that the gallery has not indexed is shown among its
 * folder's pictures. A URI the gallery cannot map to a file is shown alone, and its actions are
 * refused with a toast.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.prisario.gallery.module.video.videoeditor.VideoCutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.util.PathUtils;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.TestMedia;

import static com.prisario.gallery.activity.ViewerTestSupport.choosePopupItem;
import static com.prisario.gallery.activity.ViewerTestSupport.click;
import static com.prisario.gallery.activity.ViewerTestSupport.mediaUri;
import static com.prisario.gallery.activity.ViewerTestSupport.scannedFolder;
import static com.prisario.gallery.activity.ViewerTestSupport.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static photo.view.hd.gallery.TestProcess.waitFor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPreviewIntentActivityTest {
    @Test
    public void showsAnImageFromAnotherAppAmongItsFolderWithShareSetAsAndDelete() throws Exception {
        // Only red.jpg and green.jpg are scanned; blue.jpg is written afterwards, so the viewer
        // itself must add it.
        File dir = scannedFolder("red.jpg", "green.jpg");
        // not yet in the gallery: the viewer adds it
        File blue = TestMedia.picture(dir, "blue.jpg", 64, 48, Color.BLUE);
        // Its modified time is set explicitly before the URI is built, and with it the picture
        // opens as the third page, at index 2.
        blue.setLastModified(1600000000000L);
        Uri uri = mediaUri(blue);
        PhotoPreviewIntentActivity viewer = open(uri, "image/jpeg");
        ViewPager2 pager = viewer.findViewById(R.id.preview_view_pager);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getItemCount());
        assertEquals(2, pager.getCurrentItem());
        // For a picture, encrypt and cut are hidden while edit stays visible.
        assertEquals(View.GONE, viewer.findViewById(R.id.preview_encrypt).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.preview_cut).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.preview_edit).getVisibility());

        click(viewer.findViewById(R.id.preview_share));
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share chooser wraps an ACTION_SEND whose stream URI ends in the same segment as the
        // opened URI.
        assertEquals(uri.getLastPathSegment(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        click(viewer.findViewById(R.id.preview_more));
        choosePopupItem(R.string.set_up_photos);
        Intent setAs = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());

        click(viewer.findViewById(R.id.preview_delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok));
        waitFor(() -> pager.getAdapter().getItemCount() == 2);
        assertFalse(blue.exists());
        // Deleting moves the file to its hidden path instead of removing it, and the pager shrinks
        // to the two scanned pictures.
        assertTrue(new File(PathUtils.getHiddenPath(blue.getPath())).exists());
    }

    @Test
    public void offersCuttingAVideoFromAnotherApp() throws Exception {
        File dir = scannedFolder("red.jpg");
        File video = new File(dir, "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // 1024 zero bytes are enough for a file named .mp4 to be opened with the video type;
            // it becomes a second page next to red.jpg.
            out.write(new byte[1024]);
        }
        PhotoPreviewIntentActivity viewer = open(mediaUri(video), "video/mp4");
        ViewPager2 pager = viewer.findViewById(R.id.preview_view_pager);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getItemCount());
        // For a video, the visibility is the reverse of a picture's: cut is shown and edit is
        // hidden.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.preview_cut).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.preview_edit).getVisibility());
        click(viewer.findViewById(R.id.preview_cut));
        Intent cut = shadowOf(viewer).getNextStartedActivity();
        assertEquals(VideoCutActivity.class.getName(), cut.getComponent().getClassName());
    }

    @Test
    public void refusesTheActionsForAUriTheGalleryCannotResolve() throws Exception {
        scannedFolder("red.jpg");
        PhotoPreviewIntentActivity viewer = open(Uri.parse("content://com.example.chat.files/shared/photo.jpg"), "image/jpeg");
        ViewPager2 pager = viewer.findViewById(R.id.preview_view_pager);
        waitFor(() -> pager.getAdapter() != null);
        // The foreign content URI is shown as the only page, without the folder's pictures.
        assertEquals(1, pager.getAdapter().getItemCount());
        assertEquals(View.GONE, viewer.findViewById(R.id.custom_toolbar_layout).getVisibility());
        click(viewer.findViewById(R.id.preview_delete));
        assertEquals(viewer.getString(R.string.can_not_operation), ShadowToast.getTextOfLatestToast());
        // Delete is refused before any confirmation dialog opens, so no dialog exists at all in
        // this test.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Resolves the VIEW intent as the system does and starts the activity that takes it. */
    private static PhotoPreviewIntentActivity open(Uri uri, String type) {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type);
        // Fails early if the manifest stops routing a VIEW intent of this data and type to
        // PhotoPreviewIntentActivity.
        String handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name;
        assertEquals(PhotoPreviewIntentActivity.class.getName(), handler);
        return show(PhotoPreviewIntentActivity.class, view);
    }
}
