/*
 * Opens the detail page for one image by wrapping it in a one-item list under the preview_detail
 * key, which DetailActivity takes back in onViewCreated.
 */
package com.prisario.gallery.activity;

import android.content.Intent;

import app.core.TempDataStore;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

public class DetailIntentActivity extends DetailActivity{
  public static void startSingleDetail(BaseActivity activity, ImageEntity info) {
    Intent intent = new Intent(activity, DetailIntentActivity.class);
    List<ImageEntity> selectedImages= new ArrayList<>();selectedImages.add(info);
    TempDataStore.put("preview_detail", selectedImages);
    activity.startActivity(intent);
  }
}
