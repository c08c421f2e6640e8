/*
 * Callback for a video cut: fractional progress updates, then the output path or null.
 */
package com.prisario.gallery.module.video.videoeditor;

public interface CutProgressListener {
    void onFinished(String path);

    void onProgress(float progress);
}
