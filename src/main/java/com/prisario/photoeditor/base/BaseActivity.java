package com.prisario.photoeditor.base;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.util.AppSettings;

/**
 * Base of the editor's screens: settings are ready before a screen starts, then getLayoutId() is
 * inflated, set as the content and handed to initView.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract int getLayoutId();

    protected abstract void initView(View root, Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettings.getInstance().init(getApplicationContext());
        View root = getLayoutInflater().inflate(getLayoutId(), null);
        setContentView(root);
        initView(root, savedInstanceState);
    }

    /** Writes the picture as PNG or JPEG, making its folder first; false when that fails. */
    protected static boolean write(Bitmap bitmap, File file, boolean png) {
        File folder = file.getParentFile();
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
