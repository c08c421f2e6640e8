/*
 * Two callbacks, one for a cancelled pattern and one for a reset.
 */
package com.prisario.gallery.view.lock;

public interface PatternStateListener {
    void onPatternCancel();

    void onPatternReset();
}
