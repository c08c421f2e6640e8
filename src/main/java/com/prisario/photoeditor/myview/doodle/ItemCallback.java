package com.prisario.photoeditor.myview.doodle;

/**
 * Told when an item has been bound to its drawing surface.
 */
public interface ItemCallback {

    void onBind();
}
