/*
 * Copies a time range of a video into a new MPEG-4 file without re-encoding. start() records the
 * source, range, target and listener, sets a static running flag and runs cutVideo on a new
 * thread. cutVideo copies the video samples and then the audio samples into a temp file through
 * MediaMuxer, then moves the temp file to the target. Progress and the result reach the listener
 * through a main-thread Handler, which also clears running. cancel() stops the copy loops and
 * suppresses further callbacks.
 */
package com.prisario.gallery.module.video.videoeditor;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.core.math.MathUtils;

import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.AppHolder;
import com.lb.library.CancelSignal;
import com.lb.library.FileUtil;
import com.lb.library.Logger;
import com.lb.library.StringUtil;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import com.app.files.model.FileMoveTarget;
import com.app.files.model.FileTaskResult;
import app.move.FileMoveItem;
import app.move.MoveItem;
import app.move.MoveTaskRunner;
import com.app.files.move.listener.FileTaskListener;
import com.app.files.task.TaskManager;
import app.core.StorageUtils;
import app.gallery.event.MainThreadBus;
import app.gallery.event.PositionedImage;

/**
 * 视频剪切
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class VideoCutter {
    /**
     * Static, so only one cut runs at a time across all instances; set in start() and cleared only
     * by message 1.
     */
    private static boolean running;
    private final CancelSignal canceller = new CancelSignal();
    /**
     * Message 0 carries progress as a Float in 0..1, and message 1 carries a Boolean success flag.
     * After cancel() both are swallowed, but message 1 still clears listener and running so a new
     * cut can start.
     */
    private final Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (!canceller.isCancelled() && listener != null)
                        listener.onProgress((float) msg.obj);
                    break;
                case 1:
                    if (!canceller.isCancelled() && listener != null) {
                        listener.onFinished((boolean) msg.obj ? outputPath : null);
                    }
                    listener = null;
                    running = false;
                    break;
            }
        }
    };
    private String sourcePath;
    private long startMs;
    private long endMs;
    private String outputPath;
    private CutProgressListener listener;

    private void cutVideo() {
        File file = new File(outputPath);
        // The muxer writes to a temp file in the cache's Trim folder, named after the target plus
        // .tmp, so the target path only appears once the move succeeds.
        String tempPath = StorageUtils.getCachePath("Trim") + file.getName() + ".tmp";
        File tempFile = new File(tempPath);
        MediaExtractor mediaExtractor = null;
        MediaMuxer mediaMuxer = null;
        try {
            FileUtil.createFile(tempPath, true);
            VideoInfo videoInfo = readVideoInfo(sourcePath);
            mediaExtractor = new MediaExtractor();
            mediaExtractor.setDataSource(sourcePath);
            mediaMuxer = new MediaMuxer(tempPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The source's rotation metadata, 0 if unreadable, is carried over as a hint because
            // samples are copied unchanged.
            mediaMuxer.setOrientationHint(videoInfo.getRotation());
            MuxerParams params = new MuxerParams();
            // Every audio and video track is added to the muxer, which has to happen before
            // start(); other track types are ignored.
            for (int i = 0, count = mediaExtractor.getTrackCount(); i < count; i++) {
                MediaFormat trackFormat = mediaExtractor.getTrackFormat(i);
                String mimeType = trackFormat.getString(MediaFormat.KEY_MIME);
                if (mimeType.startsWith("audio/")) {
                    params.setAudioExtractorIndex(i);
                    params.setAudioMuxerIndex(mediaMuxer.addTrack(trackFormat));
                    int size = trackFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                    params.updateBufferSize(size);
                } else if (mimeType.startsWith("video/")) {
                    params.setVideoExtractorIndex(i);
                    params.setVideoMuxerIndex(mediaMuxer.addTrack(trackFormat));
                    int size = trackFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                    params.updateBufferSize(size);
                }
            }
            mediaMuxer.start();
            // One buffer, sized to the largest max input size, is reused for every sample of both
            // tracks.
            ByteBuffer allocate = ByteBuffer.allocate(params.getBufferSize());
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            long startTimeUs = startMs * 1000;
            long endTimeUs = endMs * 1000;
            // Times are in microseconds; for example, start 2000 ms and end 5000 ms give
            // clipDuration 3,000,000.
            long clipDuration = endTimeUs - startTimeUs;
            if (params.hasVideo()) {
                mediaExtractor.selectTrack(params.getVideoExtractorIndex());
                // The copy begins on the sync sample nearest the requested start, which may lie a
                // little before or after it.
                mediaExtractor.seekTo(startTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                bufferInfo.presentationTimeUs = -1L;
                long lastSample = -1L;
                while (!canceller.isCancelled()) {
                    bufferInfo.offset = 0;
                    bufferInfo.size = mediaExtractor.readSampleData(allocate, 0);
                    if (bufferInfo.size < 0)
                        break;
                    bufferInfo.flags = mediaExtractor.getSampleFlags();
                    long sampleTime = mediaExtractor.getSampleTime();
                    // Rebases timestamps to 0: the first sample gets 0, and each later one adds
                    // its gap from the last increasing sample time. For example, 5,000,000,
                    // 5,033,000 and 5,066,000 become 0, 33,000 and 66,000. A sample not later than
                    // lastSample adds only 1 µs, which keeps output times strictly rising.
                    if (bufferInfo.presentationTimeUs == -1L) {
                        bufferInfo.presentationTimeUs = 0L;
                        lastSample = sampleTime;
                    } else {
                        if (sampleTime <= lastSample) {
                            bufferInfo.presentationTimeUs += 1L;
                        } else {
                            bufferInfo.presentationTimeUs += (sampleTime - lastSample);
                            lastSample = sampleTime;
                        }
                    }
                    // Stops once the rebased time passes the clip length; this limit, not
                    // endTimeUs, is what ends the range.
                    if (bufferInfo.presentationTimeUs > clipDuration) {
                        break;
                    }
                    mediaMuxer.writeSampleData(params.getVideoMuxerIndex(), allocate, bufferInfo);
                    mediaExtractor.advance();
                    // Video fills 0 to 0.8 of the bar; for example, 1,500,000 of 3,000,000 gives
                    // 0.4. The clamp keeps the value in 0..1.
                    float progress = (bufferInfo.presentationTimeUs * 0.8f) / clipDuration;
                    progressHandler.obtainMessage(0, MathUtils.clamp(progress, 0, 1)).sendToTarget();
                }
                // Unselecting leaves only the audio track selected for the next pass, which seeks
                // back to the start again.
                mediaExtractor.unselectTrack(params.getVideoExtractorIndex());
            }
            if (params.hasAudio()) {
                mediaExtractor.selectTrack(params.getAudioExtractorIndex());
                mediaExtractor.seekTo(startTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                // Same rebasing as the video pass, restarted from -1 for the audio timestamps.
                bufferInfo.presentationTimeUs = -1L;
                long lastSample = -1L;
                while (!canceller.isCancelled()) {
                    bufferInfo.offset = 0;
                    bufferInfo.size = mediaExtractor.readSampleData(allocate, 0);
                    if (bufferInfo.size < 0)
                        break;
                    bufferInfo.flags = mediaExtractor.getSampleFlags();
                    long sampleTime = mediaExtractor.getSampleTime();
                    if (bufferInfo.presentationTimeUs == -1L) {
                        bufferInfo.presentationTimeUs = 0L;
                        lastSample = sampleTime;
                    } else if (sampleTime <= lastSample) {
                        bufferInfo.presentationTimeUs += 1L;
                    } else {
                        bufferInfo.presentationTimeUs += (sampleTime - (lastSample));
                        lastSample = sampleTime;
                    }
                    if (bufferInfo.presentationTimeUs > clipDuration) {
                        break;
                    }
                    mediaMuxer.writeSampleData(params.getAudioMuxerIndex(), allocate, bufferInfo);
                    mediaExtractor.advance();
                    // Audio fills 0.8 to 1; for example, 1,500,000 of 3,000,000 gives 0.9. Without
                    // a video track, the first progress sent is 0.8.
                    float progress = 0.8f + (bufferInfo.presentationTimeUs * 0.2f) / clipDuration;
                    progressHandler.obtainMessage(0, MathUtils.clamp(progress, 0, 1)).sendToTarget();
                }
                mediaExtractor.unselectTrack(params.getAudioExtractorIndex());
            }
            // Stopping finalises the file before its size is checked below.
            mediaMuxer.stop();
            // Moves only when not cancelled and the temp file has content. The move callback then
            // sends message 1 with its result; otherwise the temp file goes and message 1 reports
            // failure, which also clears running.
            if (!canceller.isCancelled() && tempFile.exists() && tempFile.length() > 0) {
                List moveItems = new ArrayList<>();
                moveItems.add(new FileMoveItem(new FileMoveTarget() {
                    @Override
                    public String getTargetPath() {
                        return outputPath;
                    }

                    @Override
                    public String getPath() {
                        return tempPath;
                    }

                }));
                MoveTaskRunner task = new MoveTaskRunner(AppHolder.getInstance().getContext(), moveItems);
                task.setItemListener(new FileTaskListener());
                task.setNotifier(null);
                task.setCallback(new MoveTaskRunner.TaskListener() {
                    @Override
                    public void onFinished(List<MoveItem<? extends FileTaskResult>> failItems, int successCount) {
                        if (successCount > 0) {
                            // A successful move posts PositionedImage.of(0) on the main bus before
                            // reporting success.
                            MainThreadBus.getInstance().post(PositionedImage.of(0));
                            progressHandler.obtainMessage(1, true).sendToTarget();
                        } else {
                            progressHandler.obtainMessage(1, false).sendToTarget();
                        }
                    }
                });
                TaskManager.getInstance().submit(task);
            } else {
                tempFile.delete();
                progressHandler.obtainMessage(1, false).sendToTarget();
            }
        } catch (Exception e) {
            // Any exception in setup, copying or stopping deletes the temp file and reports
            // failure, which also clears running.
            tempFile.delete();
            progressHandler.obtainMessage(1, false).sendToTarget();
        } finally {
            // Both releases run on every path and accept null, since either object may never have
            // been created.
            releaseExtractor(mediaExtractor);
            releaseMuxer(mediaMuxer);
        }
    }

    /**
     * Missing or unreadable values become 0 through the fallback passed to StringUtil.parseInt,
     * and retriever errors are only logged. cutVideo reads just the rotation from the result.
     */
    private static VideoInfo readVideoInfo(String videoPath) {
        MediaMetadataRetriever metadataRetriever = null;
        String videoWidthStr = null;
        String videoHeightStr = null;
        String rotationStr = null;
        String durationStr = null;
        try {
            metadataRetriever = new MediaMetadataRetriever();
            metadataRetriever.setDataSource(videoPath);
            rotationStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            durationStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            videoWidthStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            videoHeightStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        } catch (Exception e) {
            Logger.e("VideoCutter", e);
        } finally {
            try {
                if (metadataRetriever != null) {
                    metadataRetriever.release();
                }
            } catch (Exception e2) {
                Logger.e("VideoCutter", e2);
            }
        }
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.setWidth(StringUtil.parseInt(videoWidthStr, 0));
        videoInfo.setHeight(StringUtil.parseInt(videoHeightStr, 0));
        videoInfo.setRotation(StringUtil.parseInt(rotationStr, 0));
        videoInfo.setDuration(StringUtil.parseInt(durationStr, 0));
        return videoInfo;
    }

    /**
     * Lets callers check before start(), which otherwise ignores a second request without any
     * callback.
     */
    public static boolean isRunning() {
        return running;
    }

    private void releaseExtractor(MediaExtractor extractor) {
        if (extractor == null) {
            return;
        }
        try {
            extractor.release();
        } catch (Exception e) {
            Logger.e("VideoCutter", e);
        }
    }

    private void releaseMuxer(MediaMuxer muxer) {
        if (muxer == null)
            return;
        try {
            muxer.release();
        } catch (Exception e) {
            Logger.e("VideoCutter", e);
        }
    }

    /**
     * The copy loops poll the signal once per sample. After cancel, the temp file is deleted
     * instead of moved, and no callbacks reach the listener.
     */
    public void cancel() {
        canceller.cancel();
    }

    /**
     * Returns without any callback if a cut is already running, and entity must be non-null. start
     * and end are milliseconds into the source.
     */
    public void start(final ImageEntity entity, final String targetPath, final long start, final long end, final CutProgressListener listener) {
        if (running) {
            return;
        }
        sourcePath = entity.getFilePath();
        startMs = start;
        endMs = end;
        outputPath = targetPath;
        this.listener = listener;
        // Set on the caller's thread before the worker starts, so a second call made right after
        // sees it.
        running = true;
        new Thread() {
            @Override
            public void run() {
                cutVideo();
            }
        }.start();
    }
}
