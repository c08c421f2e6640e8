/*
 * Opens the single-image detail page as DetailActivity does, but also listens on the bus: a Token
 * event closes it, and a Stub event runs checkLock.
 */
package com.prisario.gallery.activity;

import android.content.Intent;

import com.squareup.otto.Subscribe;
import app.gallery.event.Stub;
import app.gallery.event.Token;
import app.core.TempDataStore;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

public class DetailPrivacyActivity extends DetailActivity {

  @Override
  protected boolean shouldRegisterEvents() {
    return true;
  }

  @Subscribe
  public void onCancelLock(Token event) {
    finish();
  }

  @Subscribe
  public void onLockPrivate(Stub event) {
    checkLock();
  }

  public static void startPrivacyDetail(BaseActivity activity, ImageEntity info) {
    Intent intent = new Intent(activity, DetailPrivacyActivity.class);
    List<ImageEntity> selectedImages= new ArrayList<>();selectedImages.add(info);
    // Same key and one-item list as DetailIntentActivity, read back by
    // DetailActivity.onViewCreated.
    TempDataStore.put("preview_detail", selectedImages);
    activity.startActivity(intent);
  }
}
