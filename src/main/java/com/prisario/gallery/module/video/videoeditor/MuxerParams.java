/*
 * Collects the extractor and muxer track indexes for one audio and one video track, plus the
 * sample buffer size, while the cutter scans a source file's tracks. An index of -1 means no such
 * track was found. A kind of track counts as present only when both its extractor and muxer
 * indexes are set.
 */
package com.prisario.gallery.module.video.videoeditor;

class MuxerParams {
    private int audioExtractorIndex;
    private int videoExtractorIndex;
    private int audioMuxerIndex;
    private int videoMuxerIndex;
    /**
     * Starts at 1024 bytes and only grows.
     */
    private int bufferSize;

    public MuxerParams() {
        audioExtractorIndex = -1;
        videoExtractorIndex = -1;
        audioMuxerIndex = -1;
        videoMuxerIndex = -1;
        bufferSize = 0x400;
    }

    public int getAudioExtractorIndex() {
        return audioExtractorIndex;
    }

    public int getAudioMuxerIndex() {
        return audioMuxerIndex;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public int getVideoExtractorIndex() {
        return videoExtractorIndex;
    }

    public int getVideoMuxerIndex() {
        return videoMuxerIndex;
    }

    public boolean hasAudio() {
        return audioExtractorIndex != -1 && audioMuxerIndex != -1;
    }

    public boolean hasVideo() {
        return videoMuxerIndex != -1 && videoExtractorIndex != -1;
    }

    public void setAudioExtractorIndex(int index) {
        audioExtractorIndex = index;
    }

    public void setAudioMuxerIndex(int index) {
        audioMuxerIndex = index;
    }

    /**
     * Keeps the largest size seen, so one buffer fits samples of either track. For example, 8192
     * for audio and then 500000 for video leaves 500000, and a later 4096 changes nothing.
     */
    public void updateBufferSize(int bufferSize) {
        if (bufferSize > this.bufferSize) {
            this.bufferSize = bufferSize;
        }
    }

    public void setVideoExtractorIndex(int index) {
        videoExtractorIndex = index;
    }

    public void setVideoMuxerIndex(int index) {
        this.videoMuxerIndex = index;
    }

    @Override
    public String toString() {
        return "MuxerParams{" +
                "audioExtractorIndex=" + audioExtractorIndex +
                ", videoExtractorIndex=" + videoExtractorIndex +
                ", audioMuxerIndex=" + audioMuxerIndex +
                ", videoMuxerIndex=" + videoMuxerIndex +
                ", bufferSize=" + bufferSize +
                '}';
    }
}
