package com.prisario.photoeditor.myview.sticker;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.TestMedia;
import photo.view.hd.gallery.TestViews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * A sticker on the editor's picture: dragged, scaled and turned by its corner icon, deleted by the
 * other, and drawn into the picture when applied.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {

    private static Sticker addBundledSticker(PhotoEditorActivity editor, StickerView stickerView) throws Exception {
        int count = stickerView.getStickerCount();
        editor.findViewById(R.id.tool_sticker).performClick();
        TestViews.pass(500);
        RecyclerView list = editor.findViewById(R.id.sticker_default_list);
        // Position 0 is the group title ("Recent" once a sticker was used), then its stickers.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestViews.waitFor(() -> stickerView.getStickerCount() == count + 1);
        return stickerView.getCurrentSticker();
    }

    @Test
    public void stickerMovesScalesRotatesDeletesAndIsAppliedOntoThePicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = TestMedia.picture(new File(TestMedia.folder(), "Trip"), "sticker_me.png", 320, 320, Color.RED);
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class,
                new Intent(app, PhotoEditorActivity.class).setData(Uri.fromFile(picture))).setup().get();
        TestViews.waitFor(() -> editor.getCurrentBitmap() != null);
        StickerView stickerView = editor.findViewById(R.id.editor_sticker_view);
        Sticker sticker = addBundledSticker(editor, stickerView);

        // Added in the middle, its longer side half the view's shorter side.
        float[] c = sticker.getMappedCenter();
        assertEquals(stickerView.getWidth() / 2f, c[0], 1);
        assertEquals(stickerView.getHeight() / 2f, c[1], 1);
        float[] p = sticker.getMappedCorners();
        assertEquals(Math.min(stickerView.getWidth(), stickerView.getHeight()) / 2f, Math.max(p[2] - p[0], p[5] - p[1]), 1);

        // A drag on the sticker moves it by the drag.
        TestViews.touch(stickerView, c[0], c[1], c[0] + 30, c[1] + 20);
        float[] moved = sticker.getMappedCenter();
        assertEquals(c[0] + 30, moved[0], 0.5);
        assertEquals(c[1] + 20, moved[1], 0.5);

        // The bottom right icon, dragged to twice its distance from the centre and a quarter turn
        // on, scales the sticker by 2 and turns it by 90 degrees around its centre.
        p = sticker.getMappedCorners();
        float vx = p[6] - moved[0];
        float vy = p[7] - moved[1];
        TestViews.touch(stickerView, p[6], p[7], moved[0] - 2 * vy, moved[1] + 2 * vx);
        float[] turned = sticker.getMappedCorners();
        assertEquals(moved[0] - 2 * vy, turned[6], 1);
        assertEquals(moved[1] + 2 * vx, turned[7], 1);
        assertArrayEquals(moved, sticker.getMappedCenter(), 1);

        // A tap on the top left icon deletes it.
        TestViews.touch(stickerView, turned[0], turned[1], turned[0], turned[1]);
        assertEquals(0, stickerView.getStickerCount());

        // Applied (here by save), a sticker is drawn into the picture where it was seen and the
        // layer is emptied.
        sticker = addBundledSticker(editor, stickerView);
        float[] center = sticker.getMappedCenter();
        editor.findViewById(R.id.editor_save).performClick();
        assertEquals(0, stickerView.getStickerCount());
        Bitmap applied = editor.getCurrentBitmap();
        Matrix toBitmap = new Matrix();
        ((ImageView) editor.findViewById(R.id.editor_image)).getImageMatrix().invert(toBitmap);
        toBitmap.mapPoints(center);
        assertNotEquals(Color.RED, applied.getPixel((int) center[0], (int) center[1]));
        assertEquals(Color.RED, applied.getPixel(2, 2));
        TestViews.waitFor(editor::isFinishing);
    }
}
