package com.prisario.photoeditor.activity;

import androidx.fragment.app.Fragment;

import app.editor.brush.CropRatioFragment;
import app.util.MediaQuery;

/**
 * Crops one collage photo: opened with its path under CROP_PATH, returns the cropped copy's path
 * under the same key.
 */
public class CropActivity extends SinglePhotoToolActivity {

    public static final String CACHE_PATH = MediaQuery.getAppPath("/.cache/crop");

    @Override
    protected String getPathExtra() {
        return "CROP_PATH";
    }

    @Override
    protected String getCachePath() {
        return CACHE_PATH;
    }

    @Override
    protected Fragment createTool() {
        return new CropRatioFragment();
    }
}
