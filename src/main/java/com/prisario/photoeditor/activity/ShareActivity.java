/*
 * Shows a saved picture from the file path in the "path" extra and sends it to other apps through
 * the system chooser. initView loads the file with Glide and keeps it in a field that the share
 * button reads; the share intent carries a FileProvider content URI rather than the raw path.
 */
package com.prisario.photoeditor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.prisario.photoeditor.base.BaseActivity;

import java.io.File;

import photo.view.hd.gallery.R;

/**
 * Shows a saved picture, given by its path under the "path" extra, and shares it through the
 * system's share sheet.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {

    private File file;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_picture;
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        // A missing extra makes new File throw NullPointerException, so the activity must be
        // started with a path.
        file = new File(getIntent().getStringExtra("path"));
        Glide.with(this).load(file).into((ImageView) findViewById(R.id.share_image));
        findViewById(R.id.share_back).setOnClickListener(this);
        findViewById(R.id.share_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_back) {
            onBackPressed();
        } else if (v.getId() == R.id.share_button) {
            Uri uri = FileProvider.getUriForFile(this, getString(R.string.file_provider_authorities), file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Receivers read the picture through the content URI, so this grant lets them open the
            // stream.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getString(R.string.share)));
        }
    }
}
