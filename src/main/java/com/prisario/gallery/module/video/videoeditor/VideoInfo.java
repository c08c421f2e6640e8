/*
 * Carries a source video's rotation from readVideoInfo to cutVideo, where it becomes the muxer's
 * orientation hint.
 */
package com.prisario.gallery.module.video.videoeditor;

class VideoInfo {
    private int rotation;

    public int getRotation() {
        return rotation;
    }

    public void setDuration(int duration) {
    }

    public void setHeight(int height) {
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setWidth(int width) {
    }
}
