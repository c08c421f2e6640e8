/*
 * Shows file details and camera EXIF values for a list of images passed through TempDataStore
 * under the key preview_detail, which startPreview and the subclasses fill before starting the
 * page. onViewCreated takes the list, fills either the multi-image summary or the single-image
 * layout, then builds a fling detector. dispatchTouchEvent feeds every touch to that detector
 * before normal dispatch, so a long downward swipe closes the page, and finish plays the same
 * transition used on entry.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.core.DateFormatter;
import app.core.TempDataStore;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ExifData;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.DateUtil;
import com.lb.library.FileUtil;
import com.lb.library.ScreenUtil;

import java.util.List;

import photo.view.hd.gallery.R;

public class DetailActivity extends BaseActivity {
  /**
   * Built after the list check in onViewCreated; dispatchTouchEvent uses it on every touch.
   */
  public GestureDetector gestureDetector;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_detail;
  }

  @Override
  protected void onViewCreated(View decorView, Bundle savedInstanceState) {
    super.onViewCreated(decorView, savedInstanceState);
    overridePendingTransition(R.anim.details_in, R.anim.details_out);
    toolbarLayout.setTitle(getString(R.string.main_exif));
    // Uses the same key that startPreview and the subclass starters store under.
    List<ImageEntity> selectedImages = (List<ImageEntity>) TempDataStore.take("preview_detail", false);
    // A missing or empty list closes the page before any view is filled.
    if (selectedImages == null || selectedImages.isEmpty() ) {
      finish();
      return;
    }
    showDetails(selectedImages);
    gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // a downward swipe over a fifth of the screen closes the page
        if (Math.round(e2.getRawY() - e1.getRawY()) >= ((double) ScreenUtil.getScreenHeight(DetailActivity.this)) * 0.2) {
          finish();
        }
        // Returning false leaves the fling unconsumed; dispatchTouchEvent ignores the result
        // anyway.
        return false;
      }
    });
  }

  private void showDetails(List<ImageEntity> selectedImages) {

    // Any exception stops filling the remaining views and is only printed, which can leave the
    // page partly filled.
    try {
      if (selectedImages.size() > 1) {
        findViewById(R.id.multiple_image_layout).setVisibility(View.VISIBLE);
        // Sizes are summed as a long, so a total above 2 GB does not overflow.
        long totalSize = 0;
        for (ImageEntity selectedImage : selectedImages) {
          totalSize += selectedImage.getSize();
        }
        String size = Formatter.formatFileSize(this, totalSize).toUpperCase();
        ((TextView) findViewById(R.id.selected_count))
            .setText(getString(R.string.select_items, selectedImages.size()));
        ((TextView) findViewById(R.id.selected_size)).setText(size);
      } else {
        findViewById(R.id.single_image_layout).setVisibility(View.VISIBLE);


        ImageEntity info = selectedImages.get(0);
        String size = Formatter.formatFileSize(this, info.getSize()).toUpperCase();
        String path = info.getFilePath();
        ((TextView) findViewById(R.id.detail_time)).setText(DateUtil.format(info.getDateTaken(), "yyyy-MM-dd HH:mm:ss"));
        ((TextView) findViewById(R.id.detail_title)).setText(FileUtil.getName(info.getFilePath()));
        // 判断图片地址是否为空
        if (TextUtils.isEmpty(info.getAddress())) {
          findViewById(R.id.detial_group_locale).setVisibility(View.GONE);
        } else if (info.getAddress().equals("unknow_address")) {
          findViewById(R.id.detial_group_locale).setVisibility(View.GONE);
        } else {
          ((TextView) findViewById(R.id.detail_locale)).setText(info.getAddress());
        }
        ((TextView) findViewById(R.id.detail_size)).setText(size);
        ((TextView) findViewById(R.id.detail_width_height)).setText(getString(R.string.width_heigth_format,
            info.getWidth(), info.getHeight()));
        ((TextView) findViewById(R.id.detail_path)).setText(info.getFilePath());

        // Dimensions are hidden only when both are zero; a single zero still shows.
        if (info.getWidth() == 0 && info.getHeight() == 0)
          findViewById(R.id.detail_width_height).setVisibility(View.GONE);

        // A zero timestamp hides the duration row; any other value is formatted as a duration.
        if (info.getTimestamp() == 0)
          findViewById(R.id.detail_duration).setVisibility(View.GONE);
        else
          ((TextView) findViewById(R.id.detail_duration)).setText(DateFormatter.formatDuration(info.getTimestamp()));

        ExifData result = ExifData.fromPath(path);
        // Counts how many of five EXIF fields are missing: focal length, aperture, ISO, exposure
        // time and resolution. White balance and flash are not counted.
        int exifCount = 0;
        if (result.getFocalLength() != null)
          ((TextView) findViewById(R.id.detail_focal_length)).setText(result.getFocalLength());
        else {
          exifCount++;
        }
        if (result.getAperture() != null)
          ((TextView) findViewById(R.id.detail_aperture)
              ).setText(getString(R.string.aperture_format, result.getAperture()));
        else {
          exifCount++;
        }
        if (result.getIso() != null)
          ((TextView) findViewById(R.id.detail_iso)).setText(getString(R.string.iso_format, result.getIso()));
        else {
          exifCount++;
        }
        if (null != result.getWhiteBalance(this))
          ((TextView) findViewById(R.id.detail_white_balance)).setText(result.getWhiteBalance(this));
        if (null != result.getFlash(this))
          ((TextView) findViewById(R.id.detail_flash)).setText(result.getFlash(this));
        if (result.getExposureTime() != null)
          ((TextView) findViewById(R.id.detail_expoture_time)).setText(result.getExposureTime());
        else {
          exifCount++;
        }
        if (result.getResolution() != null)
          ((TextView) findViewById(R.id.detail_resolution)).setText(result.getResolution());
        else {
          exifCount++;
        }
        // The EXIF group is hidden only when all five counted fields are missing; with 4 missing
        // it stays visible.
        if (exifCount >= 5) {
          findViewById(R.id.detial_group_exif).setVisibility(View.GONE);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void startPreview(BaseActivity context, List<ImageEntity> image) {
    Intent intent = new Intent(context, DetailActivity.class);
    // The list goes into TempDataStore, not the intent; onViewCreated takes it back under the same
    // key.
    TempDataStore.put("preview_detail", image);
    context.startActivity(intent);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    gestureDetector.onTouchEvent(ev);
    // The detector only watches; the event is still dispatched normally, so views keep getting
    // touches.
    return super.dispatchTouchEvent(ev);
  }

  @Override
  public void finish() {
    super.finish();
    // Runs after every close, including the fling close and the early close on an empty list.
    overridePendingTransition(R.anim.details_in, R.anim.details_out);
  }
}
