/*
 * GLSurfaceView renderer that draws one texture through the current EffectItem onto a quad. Calls
 * from other threads do not touch GL directly: setImage, setFilter and deleteTexture queue
 * Runnables that onDrawFrame runs on the GL thread before drawing, and endQueue is drained after
 * drawing. updateBuffers recomputes the quad and texture coordinates from image size, view size,
 * rotation, flips and scale type. This happens when the image, the surface size or the rotation
 * changes.
 */
package app.editor.gl;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;

import app.editor.gl.effect.EffectItem;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GlRenderer implements GLSurfaceView.Renderer {
    /**
     * Clip-space corners ordered bottom-left, bottom-right, top-left, top-right.
     */
    private static final float[] QUAD_VERTICES = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer textureBuffer;
    private final Queue<Runnable> drawQueue;
    private final Queue<Runnable> endQueue;
    private EffectItem filter;
    /**
     * -1 means no texture. OpenGlUtils.loadTexture receives the current id and returns the one
     * used for drawing, and deleteTexture resets it to -1.
     */
    private int textureId = -1;
    private SurfaceTexture surfaceTexture = null;
    private int imageWidth;
    private int imageHeight;
    private Rotation rotation;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private GlImageProcessor.ScaleType scaleType = GlImageProcessor.ScaleType.CENTER_INSIDE;
    private int viewWidth;
    private int viewHeight;
    private float bgRed = 0.0f;
    private float bgGreen = 0.0f;
    private float bgBlue = 0.0f;
    /**
     * Public monitor notified after every surface size change, so other threads can wait on it for
     * onSurfaceChanged.
     */
    public final Object lock = new Object();

    public GlRenderer(EffectItem filter) {
        this.filter = filter;
        drawQueue = new LinkedList<Runnable>();
        endQueue = new LinkedList<Runnable> ();
        // Direct buffers in native byte order at 4 bytes per float, so GL can read them. Each
        // position is reset to 0 after filling.
        vertexBuffer = ByteBuffer.allocateDirect(QUAD_VERTICES.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) vertexBuffer.put(QUAD_VERTICES)).position(0);
        // Left unfilled until updateBuffers runs with a known image size. The setRotationAndFlip
        // call below changes nothing here, because imageWidth is still 0.
        textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        setRotationAndFlip(Rotation.NORMAL, false, false);
    }

    /**
     * A nonzero coordinate marks a corner at the 1 side of the texture, so the crop inset is
     * mirrored to 1 - coord there; a zero coordinate keeps the inset as it is.
     */
    private float flipCoord(float flip, float coord){
        return flip != 0.0f ? (1.0f - coord): coord;
    }

    private void updateBuffers () {
        // Skipped until setImage has recorded an image size, which also avoids dividing by zero.
        if(imageWidth != 0 && imageHeight != 0) {
            float outputWidth = viewWidth;
            float outputHeight = viewHeight;
            // For 90 or 270 degree rotation, the image's width lies along the view's height, so
            // the output sides are swapped.
            if (rotation == Rotation.ROTATION_270 || rotation == Rotation.ROTATION_90) {
                outputWidth = viewHeight;
                outputHeight = viewWidth;
            }
            // This is the scale that makes the image cover the output. For example, a 1000x500
            // image in a 1080x1920 view gives max(1.08, 3.84) = 3.84, so the scaled image is
            // 3840x1920, widthRatio is 3.556 and heightRatio is 1.0.
            float ratioMax = Math.max(outputWidth / imageWidth, outputHeight / imageHeight);
            int actualWidth = Math.round(imageWidth * ratioMax);
            int actualHeight = Math.round(imageHeight * ratioMax);

            final float widthRatio = actualWidth / outputWidth;
            final float heightRatio = actualHeight / outputHeight;
            float[] vertex = QUAD_VERTICES;
            float[] texVertex = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);

            if (scaleType == GlImageProcessor.ScaleType.CENTER_CROP) {
                // Crops by insetting the texture coordinates. In the example, distWidth = (1 -
                // 1/3.556)/2 = 0.359, so texture x runs from 0.359 to 0.641 and only the middle
                // 28% of the image width is shown. heightRatio 1 gives distHeight 0.
                float distWidth = (1.0f - 1.0f / widthRatio) / 2.0f;
                float distHeight = (1.0f - 1.0f / heightRatio) / 2.0f;
                texVertex = new float[] {
                        flipCoord(texVertex[0], distWidth), flipCoord(texVertex[1], distHeight),
                        flipCoord(texVertex[2], distWidth), flipCoord(texVertex[3], distHeight),
                        flipCoord(texVertex[4], distWidth), flipCoord(texVertex[5], distHeight),
                        flipCoord(texVertex[6], distWidth), flipCoord(texVertex[7], distHeight),
                };
            } else {
                // Shrinks the quad instead. In the example, x is divided by heightRatio 1.0 and y
                // by widthRatio 3.556, so the quad spans the full width and ±0.281 in height. That
                // is 1080x540 pixels, with the whole image fitted inside.
                vertex = new float[] {
                        vertex[0] / heightRatio, vertex[1] / widthRatio,
                        vertex[2] / heightRatio, vertex[3] / widthRatio,
                        vertex[4] / heightRatio, vertex[5] / widthRatio,
                        vertex[6] / heightRatio, vertex[7] / widthRatio,
                };
            }
            ((Buffer) vertexBuffer).clear();
            ((Buffer) vertexBuffer.put(vertex)).position(0);
            ((Buffer) textureBuffer).clear();
            ((Buffer) textureBuffer.put(texVertex)).position(0);
        }
    }
    /**
     * Drains the queue while holding its lock, so enqueue calls from other threads wait until the
     * batch has run. A Runnable that enqueues more work on this thread re-enters the lock, and
     * that work runs in the same pass.
     */
    private void runAll(Queue<Runnable> queue) {
        synchronized (queue) {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }

    /**
     * Runs on the GL thread at the next frame. Afterwards, filter.onDraw receives -1 until
     * setImage loads a new texture.
     */
    public void deleteTexture() {
        enqueue(new Runnable() {
            @Override
            public void run() {
                GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                textureId = -1;
            }
        });
    }

    public boolean isFlipHorizontal() {
        return flipHorizontal;
    }

    public boolean isFlipVertical() {
        return flipVertical;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Queued work runs after the clear but before the draw, so a queued setImage or setFilter
        // takes effect in this same frame.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        runAll(drawQueue);
        filter.onDraw(textureId, vertexBuffer, textureBuffer);
        runAll(endQueue);
        if (surfaceTexture != null) {
            surfaceTexture.updateTexImage();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        GLES20.glViewport(0,0,viewWidth, viewHeight);
        GLES20.glUseProgram(filter.getProgram());
        filter.onOutputSizeChanged(viewWidth, viewHeight);
        updateBuffers();
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The background colour is read only here, so setBackgroundColor has no effect until the
        // next onSurfaceCreated.
        GLES20.glClearColor(bgRed, bgGreen, bgBlue, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        // filter.init needs a current GL context, so it happens here and not in the constructor.
        filter.init();
    }

    protected void enqueue(Runnable runnable) {
        synchronized (drawQueue) {
            drawQueue.add(runnable);
        }
    }

    public void setBackgroundColor(float red, float green, float blue) {
        bgRed = red;
        bgGreen = green;
        bgBlue = blue;
    }

    /**
     * Swaps filters on the GL thread: the old one is destroyed, then the new one is initialised,
     * made current and given the view size. Passing the filter that is already set destroys and
     * re-initialises that same object, and restoreViewFilter uses this to rebuild a filter that
     * process destroyed.
     */
    public void setFilter(final EffectItem filter) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                final EffectItem oldFilter = GlRenderer.this.filter;
                GlRenderer.this.filter = filter;
                if (oldFilter != null) {
                    oldFilter.destroy();
                }
                GlRenderer.this.filter.init();
                GLES20.glUseProgram(GlRenderer.this.filter.getProgram());
                GlRenderer.this.filter.onOutputSizeChanged(viewWidth, viewHeight);
            }
        });
    }

    /**
     * Null is ignored. The upload waits for the GL thread, so image must still be valid when the
     * next frame runs.
     */
    public void setImage(final Bitmap image, final boolean isMulti) {
        if (image == null) {
            return;
        }
        enqueue(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = null;
                if (image.getWidth() % 2 == 1) {
                    // pad an odd width to an even one before uploading it as a texture
                    bmp = Bitmap.createBitmap(image.getWidth() + 1, image.getHeight(), Bitmap.Config.ARGB_8888);
                    final Canvas canvas = new Canvas(bmp);
                    canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
                    canvas.drawBitmap(image, 0, 0, null);
                }

                textureId = OpenGlUtils.loadTexture(bmp != null ? bmp : image, textureId, isMulti);

                if (bmp != null) {
                    // The padded copy is needed only for the upload, so it is recycled straight
                    // away; the caller's image is not recycled here.
                    bmp.recycle();
                }

                // The original size is stored, so a 201-pixel-wide image keeps imageWidth 201 even
                // though a 202-wide padded bitmap was uploaded.
                imageWidth = image.getWidth();
                imageHeight = image.getHeight();
                updateBuffers();
            }
        });

    }

    /**
     * Recomputes at once on the calling thread, not through the queue, whereas setImage recomputes
     * on the GL thread.
     */
    public void setRotation(Rotation rotation) {
        this.rotation = rotation;
        updateBuffers();
    }

    public void setRotationAndFlip(
            Rotation rotation, boolean horizontalFlip, boolean verticalFlip) {
        flipHorizontal = horizontalFlip;
        flipVertical = verticalFlip;
        setRotation(rotation);
    }

    /**
     * Takes effect only at the next updateBuffers, which runs on setImage, setRotation or a
     * surface size change.
     */
    public void setScaleType(GlImageProcessor.ScaleType scaleType) {
        this.scaleType = scaleType;
    }
}
