/*
 * Shows a summary of one album (name, total size, item count and, if asked, its folder) from a
 * GroupEntity passed as a parcelable intent extra. startAlbumDetail writes the two extras that
 * onViewCreated reads back, and a long downward fling closes the page as on the image detail
 * screen.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.lb.library.ScreenUtil;

import java.io.File;

import photo.view.hd.gallery.R;

public class DetailAlbumActivity extends BaseActivity {
    public GestureDetector gestureDetector;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail_album;
    }

    @Override
    protected void onViewCreated(View decorView, Bundle savedInstanceState) {
        super.onViewCreated(decorView, savedInstanceState);
        GroupEntity info = null;
        Boolean hasPath = true;


        Intent dataIntent = getIntent();
        info = dataIntent.getParcelableExtra("preview_detail");
        // Defaults to true when the extra is absent, so the folder row shows unless a caller asks
        // otherwise.
        hasPath = dataIntent.getBooleanExtra("hasPath_detail", true);


        toolbarLayout.setTitle(getString(R.string.main_exif));
        showAlbumDetails(info, hasPath);
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // a downward swipe over a fifth of the screen closes the page
                if (Math.round(e2.getRawY() - e1.getRawY()) >= ((double) ScreenUtil.getScreenHeight(DetailAlbumActivity.this)) * 0.2) {
                    finish();
                }
                return false;
            }
        });
    }

    private void showAlbumDetails(GroupEntity info, boolean hasPath) {
        // With no entity the views keep their layout defaults.
        if (info == null) return;
        String size = Formatter.formatFileSize(this, info.getSize());
        ((TextView) findViewById(R.id.detail_title)).setText(info.getBucketName());
        ((TextView) findViewById(R.id.detail_size)).setText(size);

        ((TextView) findViewById(R.id.detail_count))
                .setText(getString(R.string.selected_count, info.getCount()));
        if (hasPath) {
            // The folder shown is the parent directory of the stored path:
            // /storage/DCIM/Camera/a.jpg shows /storage/DCIM/Camera.
            File file = new File(info.getPath());
            ((TextView) findViewById(R.id.detail_path)).setText(file.getParentFile().getAbsolutePath());
        } else {
            // Both the label and the value are hidden, so no empty row remains.
            findViewById(R.id.detail_path_title).setVisibility(View.GONE);
            findViewById(R.id.detail_path).setVisibility(View.GONE);
        }

    }

    public static void startAlbumDetail(BaseActivity baseActivity, GroupEntity info, boolean hasPath) {
        Intent intent = new Intent(baseActivity, DetailAlbumActivity.class);
        // The GroupEntity travels in the intent as a parcelable, unlike the image list that
        // DetailActivity takes from TempDataStore.
        intent.putExtra("preview_detail", info);
        intent.putExtra("hasPath_detail", hasPath);
        baseActivity.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
