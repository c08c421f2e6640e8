package com.prisario.photoeditor.activity;

import androidx.fragment.app.Fragment;

import app.editor.brush.BrushFragment2;
import app.util.MediaQuery;

/**
 * Mosaic and pattern brush on one collage photo: opened with its path under MOSAIC_PATH, returns
 * the painted copy's path under the same key.
 */
public class MosaicActivity extends SinglePhotoToolActivity {

    public static final String CACHE_PATH = MediaQuery.getAppPath("/.cache/mosaic");

    @Override
    protected String getPathExtra() {
        return "MOSAIC_PATH";
    }

    @Override
    protected String getCachePath() {
        return CACHE_PATH;
    }

    @Override
    protected Fragment createTool() {
        return new BrushFragment2();
    }
}
