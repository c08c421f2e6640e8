/*
 * Reads video frames and basic metadata through one shared MediaMetadataRetriever, which is reused
 * while callers keep asking about the same file path. extractFrame and readMetadata both get the
 * retriever from openRetriever, which replaces it when the path changes. All methods hold the same
 * lock, so a frame grab never overlaps a source switch or a release. Call release when done to
 * free the retriever; the next call opens a new one.
 */
package com.prisario.gallery.module.video.videoeditor;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.Logger;
import com.lb.library.StringUtil;

public class VideoFrameParser {
    private MediaMetadataRetriever retriever;
    private final Object lock = new Object();
    private String dataSource;

    /**
     * On a null retriever or a different path, the old retriever is released before the new one is
     * made, so at most one is held. Callers already hold lock, and Java monitors are reentrant, so
     * re-entering it here is allowed.
     */
    private MediaMetadataRetriever openRetriever(final ImageEntity entity) {
        synchronized (lock) {
            if (retriever == null || !StringUtil.isEqual(entity.getFilePath(), dataSource)) {
                release();
                try {
                    dataSource = entity.getFilePath();
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(dataSource);
                } catch (Exception | OutOfMemoryError e) {
                    Logger.e("VideoFrameParser", e);
                }
            }
            return retriever;
        }
    }

    public Bitmap extractFrame(final ImageEntity entity, final int ms, int width, int height) {
        synchronized (lock) {
            MediaMetadataRetriever retriever = openRetriever(entity);
            if (retriever != null) {
                try {
                    // Time goes from milliseconds to microseconds plus 1 (ms 1500 gives 1500001).
                    // OPTION_CLOSEST_SYNC returns the nearest sync frame, not the exact one. From
                    // API 27 the frame is scaled to width and height; older versions return it at
                    // full size. A failed grab is logged and falls through to null.
                    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 ? retriever.getScaledFrameAtTime(ms * 1000L + 1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, width, height) : retriever.getFrameAtTime(ms * 1000L + 1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                } catch (Exception | OutOfMemoryError e) {
                    Logger.e("VideoFrameParser", e);
                }
            }
            return null;
        }
    }

    /**
     * @param entity the entity
     * @return int[width,height,duration,degrees]
     */
    public int[] readMetadata(final ImageEntity entity) {
        synchronized (lock) {
            String width = null;
            String height = null;
            String timestamp = null;
            String degrees = null;
            MediaMetadataRetriever retriever = openRetriever(entity);
            if (retriever != null) {
                try {
                    width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    timestamp = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    degrees = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                } catch (Exception e) {
                    Logger.e("VideoFrameParser", e);
                }
            }
            // Any missing or unparsable value becomes 0, so a retriever that could not be opened
            // yields {0,0,0,0}. Duration is in milliseconds and rotation in degrees.
            return new int[]{StringUtil.parseInt(width, 0), StringUtil.parseInt(height, 0), StringUtil.parseInt(timestamp, 0), StringUtil.parseInt(degrees, 0)};
        }
    }

    public void release() {
        synchronized (lock) {
            try {
                if (retriever != null) {
                    retriever.release();
                }
            } catch (Exception e) {
                Logger.e("VideoFrameParser", e);
            } finally {
                // The field is cleared even when release throws, so the next openRetriever builds
                // a fresh retriever.
                retriever = null;
            }
        }
    }
}
