/*
 * Runs the similar-photo scan on a background executor while a radar animation and a progress
 * number play, then opens SimilarPhotoActivity with the groups found. onViewCreated creates the
 * scanner and hands this activity to the executor. run queries ImageDbManager and scans with this
 * activity as the listener. The scanner callbacks post their UI work with runOnUiThread, and both
 * finish and onDestroy cancel the scanner and stop the radar.
 */
package com.prisario.gallery.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.gallery.data.ImageDbManager;
import app.ads.GalleryGroupUtils;
import app.core.SimilarPhotoScanner;
import app.photo.gallery.core.executor.BackgroundExecutor;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.view.RadarView;
import com.lb.library.AndroidUtil;

import java.util.List;

import photo.view.hd.gallery.R;

public class SimilarPhotoScanActivity extends BaseActivity implements Runnable, SimilarPhotoScanner.ScanListener {

    private SimilarPhotoScanner scanner;
    private TextView percentText;
    private TextView titleText;
    private TextView infoText;
    private RadarView radarView;

    @Override
    protected void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        // The scanner must exist before the executor starts run, which uses it.
        scanner = new SimilarPhotoScanner();
        toolbarLayout.setTitle(getString(R.string.setting_similar_pic));
        titleText = (TextView) findViewById(R.id.similarphoto_title);
        infoText = (TextView) findViewById(R.id.similarphoto_info);

        percentText = (TextView) findViewById(R.id.similarphoto_message);
        percentText.setText("0");
        radarView = (RadarView) findViewById(R.id.similarphoto_radarview);
        radarView.start();
        BackgroundExecutor.getExecutor().execute(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_similar_photo;
    }

    @Override
    protected void onDestroy() {
        scanner.cancel();
        radarView.stop();
        super.onDestroy();
    }

    @Override
    public void onScanProgress(final int progress, final int totle) {
        // Shows the raw progress count. When progress equals the total, for example 120 of 120,
        // the title and info switch to the processing texts. The destroyed check skips updates
        // that run after the screen has gone.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    percentText.setText(String.valueOf(progress));
                    if (totle == progress) {
                        titleText.setText(R.string.similarphoto_processing);
                        infoText.setText(R.string.similarphoto_processing_info);
                    }
                }
            }
        });
    }

    @Override
    public void onPercentChanged(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the value through the percent format string instead of the bare number.
                percentText.setText(getString(R.string.fromat_precent, progress));
            }
        });
    }

    @Override
    public void onScanComplete(final List<ImageGroupEntity> groups) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the results and then ends this screen. Nothing happens if the screen was
                // destroyed before the posted runnable ran.
                if (!destroyed) {
                    SimilarPhotoActivity.start(SimilarPhotoScanActivity.this, groups);
                    AndroidUtil.end(SimilarPhotoScanActivity.this);
                }
            }
        });
    }

    @Override
    public void finish() {
        // cancel and stop are called here and again in onDestroy, so both may run twice for one
        // screen.
        scanner.cancel();
        radarView.stop();
        super.finish();
    }

    @Override
    public void run() {
        List<ImageEntity> data = ImageDbManager.getInstance()
                .getImagesByType(GalleryGroupUtils.MODE_NAME);
        scanner.scan(this, data, this);
    }
}
