package com.prisario.photoeditor.myview.doodle;

import android.graphics.Bitmap;

import com.prisario.photoeditor.myview.doodle.item.BrushOptions;

public interface EditorCallback {

    /**
     * Called once, when the view has its size. The size it holds then is one dp in picture
     * pixels.
     */
    void onPrepareOptions(BrushOptions options);

    /**
     * Called by save() with the picture and every stroke drawn into a new bitmap.
     */
    void onApply(BrushOptions options, Bitmap bitmap, Runnable completeCallback);
}
