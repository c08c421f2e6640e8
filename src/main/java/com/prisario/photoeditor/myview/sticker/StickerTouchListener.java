/*
 * Forwards a StickerView's touch events: down and move go to the view's icon handlers, and up
 * reports the current sticker to the view's listener when one is set.
 */
package com.prisario.photoeditor.myview.sticker;

import android.view.MotionEvent;

public class StickerTouchListener implements StickerTouchHandler {

    @Override
    public void onTouchDown(StickerView stickerView, MotionEvent event) {
        stickerView.handleIconDown();
    }

    @Override
    public void onTouchUp(StickerView stickerView, MotionEvent event) {
        if (stickerView.getStickerListener() != null) {
            stickerView.getStickerListener().onStickerTouchUp(stickerView.getCurrentSticker());
        }
    }

    @Override
    public void onTouchMove(StickerView stickerView, MotionEvent event) {
        stickerView.handleIconMove(event);
    }
}
