package com.prisario.photoeditor.base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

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
}
