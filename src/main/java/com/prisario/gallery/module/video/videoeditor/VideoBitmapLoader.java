/*
 * Builds one strip bitmap of evenly spaced video frames sized to a view, decoding on a
 * PriorityExecutor thread and delivering results on the main thread. requestFrame submits a
 * priority 9 FrameLoadTask, which drops earlier requests still waiting in the queue. FrameLoadTask
 * reads metadata and draws frames through the shared VideoFrameParser, and notifyFrame hands the
 * bitmap or null to the listener. release() flags the loader and queues a ReleaseTask that frees
 * the parser on the same worker thread.
 */
package com.prisario.gallery.module.video.videoeditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.Logger;

import photo.view.hd.gallery.R;

/**
 * 视频图片资源加载器
 */
public class VideoBitmapLoader {
    private final PriorityExecutor executor = new PriorityExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final VideoFrameParser extractor = new VideoFrameParser();
    private OnFrameLoadedListener listener;
    /**
     * Set by release(); read on the worker thread before decoding and on the main thread before
     * delivery.
     */
    private boolean released;

    /**
     * 通知加载完成
     */
    private void notifyFrame(final int priority, final ImageEntity media, final Bitmap bitmap) {
        // Re-posts itself to the main thread when called from the worker, so released and the
        // listener are checked on the main thread just before the callback.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!released && listener != null) {
                listener.onFrameLoaded(priority, media, bitmap);
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyFrame(priority, media, bitmap);
                }
            });
        }
    }

    /**
     * 请求加载bitmap, 每次最多只能处理一个
     */
    public void requestFrame(final View view, final ImageEntity media) {
        // Width 0 means the view has not been laid out yet, so one retry is posted to run after
        // layout. The "ready" tag stops further posts, so a view still at width 0 after that retry
        // gets no request.
        if (view.getWidth() == 0) {
            if (!"ready".equals(view.getTag(R.id.selected_view))) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setTag(R.id.selected_view, "ready");
                        requestFrame(view, media);
                    }
                });
            }
        } else if (!released) {
            // Each new request cancels frame loads still queued, since they all share priority 9.
            executor.execute(new FrameLoadTask(media, view.getWidth(), view.getHeight()));
        }
    }

    /**
     * 释放
     */
    public void release() {
        // Set before queueing, so pending frame tasks exit early and no new ones are submitted.
        // The ReleaseTask's priority 1 does not cancel queued priority 9 tasks, and the single
        // worker thread runs it only after any running frame task, so the parser is not freed
        // mid-decode.
        released = true;
        executor.execute(new ReleaseTask(1));
    }

    public void setListener(OnFrameLoadedListener listener) {
        this.listener = listener;
    }

    /**
     * 加载任务
     */
    private class FrameLoadTask extends PriorityExecutor.PriorityTask {
        private ImageEntity entity;
        private int width;
        private int height;

        public FrameLoadTask(final ImageEntity entity, final int width, final int height) {
            super(9);
            this.entity = entity;
            this.width = width;
            this.height = height;
        }

        @Override
        protected void onExecute() {
            if (released) {
                return;
            }
            // The array is read as width, height, duration and rotation in degrees. A rotation of
            // 90 or 270 gives an odd quotient, which swaps width and height so the frames match
            // the displayed orientation.
            int[] metadata = extractor.readMetadata(entity);
            int videoWidth = metadata[0];
            int videoHeight = metadata[1];
            int videoDuration = metadata[2];
            int videoRotation = metadata[3] / 90;
            if (videoRotation % 2 != 0) {
                videoWidth = metadata[1];
                videoHeight = metadata[0];
            }
            // Any zero size or zero duration delivers null instead of a strip.
            if (videoWidth == 0 || videoHeight == 0 || width == 0 || height == 0 || videoDuration == 0) {
                notifyFrame(getPriority(), entity, null);
                return;
            }

            // each frame keeps the video's aspect ratio at the full view height
            int frameWidth = (int) ((float) height / videoHeight * videoWidth);
            // Example: a 1000x100 view and a 1920x1080 video give frameWidth 177. Five frames fit,
            // and left is (1000 - 885) / 2 = 57, which centres the row.
            int framesCanGenerate = width / frameWidth;
            int left = (width - frameWidth * framesCanGenerate) / 2;

            Bitmap frameBitmap;
            try {
                // RGB_565 uses two bytes per pixel; if even that allocation fails, the listener
                // gets null.
                frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError error) {
                Logger.e("VideoBitmapLoader", error);
                notifyFrame(getPriority(), entity, null);
                return;
            }

            Canvas canvas = new Canvas(frameBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Rect srcRect = new Rect();
            Rect dstRect = new Rect();

            for (int i = 0; i < framesCanGenerate; ++i) {
                // Samples at the end of each equal slice; with five frames that is 20%, 40%, 60%,
                // 80% and 100% of the duration.
                int time = (int) ((i + 1) / (float) framesCanGenerate * videoDuration);
                Bitmap videoFrame = extractor.extractFrame(entity, time, frameWidth, height);
                // A frame that fails to decode leaves its slot blank in the strip.
                if (videoFrame != null) {
                    Bitmap bitmap = videoFrame;
                    srcRect.set(0, 0, videoFrame.getWidth(), videoFrame.getHeight());
                    dstRect.set(0, 0, frameWidth, height);
                    dstRect.offsetTo(left + i * frameWidth, 0);
                    canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
                    // Each decoded frame is recycled once drawn, so only the strip outlives the
                    // loop.
                    bitmap.recycle();
                }
            }
            notifyFrame(getPriority(), entity, frameBitmap);
        }

    }

    /**
     * 释放资源任务
     */
    private class ReleaseTask extends PriorityExecutor.PriorityTask {
        public ReleaseTask(int priority) {
            super(priority);
        }

        @Override
        protected void onExecute() {
            extractor.release();
        }
    }

    public interface OnFrameLoadedListener {
        void onFrameLoaded(int priority, ImageEntity media, Bitmap bitmap);
    }
}
