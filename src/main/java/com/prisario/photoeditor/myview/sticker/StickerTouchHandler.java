package com.prisario.photoeditor.myview.sticker;

import android.view.MotionEvent;

/**
 * What a corner icon of the current sticker does with a touch that starts on it.
 */
public interface StickerTouchHandler {
    void onTouchDown(StickerView stickerView, MotionEvent event);

    void onTouchMove(StickerView stickerView, MotionEvent event);

    void onTouchUp(StickerView stickerView, MotionEvent event);
}
