package com.prisario.photoeditor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lb.library.ToastUtil;

import java.io.File;

import photo.view.hd.gallery.R;

/**
 * One editor tool run on a single photo of the collage. The photo at the path in the extra opens
 * in the editor with the tool shown over it; the tool's result is written under the cache folder
 * and its path goes back under the same extra. Back from the tool cancels.
 */
abstract class SinglePhotoToolActivity extends PhotoEditorActivity {

    private boolean toolShown;

    protected abstract String getPathExtra();

    protected abstract String getCachePath();

    protected abstract Fragment createTool();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The editor opens the picture given as intent data.
        String path = getIntent().getStringExtra(getPathExtra());
        if (path != null) {
            getIntent().setData(Uri.fromFile(new File(path)));
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * The first picture is the opened photo, which shows the tool; the next is the tool's result.
     */
    @Override
    public void setCurrentBitmap(Bitmap bitmap) {
        super.setCurrentBitmap(bitmap);
        if (!toolShown) {
            toolShown = true;
            getSupportFragmentManager().beginTransaction().add(R.id.editor_tool_container, createTool()).commit();
            return;
        }
        boolean png = bitmap.hasAlpha();
        File file = new File(getCachePath(), System.currentTimeMillis() + (png ? ".png" : ".jpg"));
        if (write(bitmap, file, png)) {
            setResult(RESULT_OK, new Intent().putExtra(getPathExtra(), file.getAbsolutePath()));
        } else {
            ToastUtil.show(this, R.string.save_error);
        }
    }

    /**
     * The tool closes through back, after handing over its result or not.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
