/*
 * Callbacks for the start, progress, completion and wrong-length end of a drawn pattern.
 */
package com.prisario.gallery.view.lock;

public interface PatternListener {
    void onPatternStart();

    void onPatternProgress(int count);

    void onPatternComplete(String pattern);

    void onPatternCellCountError(int count);
}
