/*
 * Applies the Android media framework's auto-fix effect to the editor's current bitmap on a
 * GLSurfaceView, with the seek bar setting the effect's scale from 0 to 1. When the surface is
 * created, it builds an EffectContext, initializes the renderer and uploads the bitmap into
 * texture 0. Each frame lazily creates the effect, writes its output to texture 1 and draws
 * texture 1. Seek bar changes and saving both run on the GL thread through queueEvent, and GL
 * resources are released there on pause. Frames draw only on request or when the surface changes.
 */
package app.editor.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.effect.Effect;
import android.media.effect.EffectContext;
import android.media.effect.EffectFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;

import app.res.ids.ColorIds;
import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;
import app.util.gl.GlHelper;
import app.util.gl.GlImageRenderer;

import com.prisario.photoeditor.activity.PhotoEditorActivity;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/*特殊效果功能*/
public class GlEffectFragment extends Fragment implements GLSurfaceView.Renderer, SeekBar.OnSeekBarChangeListener, View.OnClickListener, View.OnTouchListener {
    private PhotoEditorActivity activity;

    private GlImageRenderer glRenderer;
    private GLSurfaceView glView;
    private AppCompatSeekBar seekBar;
    private TextView valueText;
    private Bitmap sourceBitmap;
    /**
     * Index 0 holds the uploaded source; index 1 holds the effect output that is drawn and
     * captured.
     */
    private int[] textureIds;
    /**
     * Both effectContext and effect are created on the GL thread and are null after releaseGl.
     */
    private EffectContext effectContext;
    private Effect effect;

    public GlEffectFragment() {
        textureIds = new int[2];
        glRenderer = new GlImageRenderer();
    }

    /**
     * Reads texture 0 and writes texture 1 at the bitmap's size. On failure the error is printed
     * and texture 1 is filled with the unmodified source, so the frame still draws texture 1.
     */
    private void applyEffect() {
        try {
            if (effect != null) {
                // onDrawFrame calls initEffect first, so within a frame the effect is normally
                // present here.
                effect.apply(textureIds[0], sourceBitmap.getWidth(), sourceBitmap.getHeight(), textureIds[1]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[1]);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, sourceBitmap, 0);
            GlHelper.initTextureParams();
        }
    }

    /**
     * Created lazily on the GL thread, because the EffectContext exists only after
     * onSurfaceCreated. The scale follows the seek bar's current progress.
     */
    private void initEffect() {
        if (effect == null) {
            effect = effectContext.getFactory().createEffect(EffectFactory.EFFECT_AUTOFIX);
            effect.setParameter("scale", seekBar.getProgress() / 100f);
        }
    }

    /**
     * Generates both texture names but uploads pixels only into texture 0; texture 1 is filled by
     * applyEffect. The renderer receives the bitmap size for its layout.
     */
    private void loadTexture() {
        GLES20.glGenTextures(2, textureIds, 0);
        glRenderer.updateTextureSize(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, sourceBitmap, 0);
        GlHelper.initTextureParams();
    }

    /**
     * Shares the fragment lock with onDrawFrame and the scale update, so the effect cannot be
     * released mid-frame. Textures are deleted only if a context was created, that is, after
     * onSurfaceCreated.
     */
    private synchronized void releaseGl() {
        if (effect != null) {
            effect.release();
            effect = null;
        }
        if (effectContext != null) {
            effectContext.release();
            effectContext = null;
            GLES20.glDeleteTextures(2, textureIds, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        glView.onResume();
    }

    @Override
    public void onPause() {
        // Queued before glView.onPause so the release runs on the GL thread while its context is
        // still current.
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                releaseGl();
            }
        });
        glView.onPause();
        super.onPause();
    }

    /*结束绘制*/
    private void drawTexture() {
        glRenderer.renderTexture(textureIds[1]);
    }


    /*绑定Activity*/
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.saveButton) {
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // Reading the texture needs the GL context, hence the GL thread; texture 1 has
                    // the source bitmap's size.
                    final Bitmap res = captureBitmap(textureIds[1], sourceBitmap.getWidth(), sourceBitmap.getHeight());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.setCurrentBitmap(res);
                            activity.onBackPressed();
                        }
                    });
                }
            });
        } else if (id == ResourceIds.resetButton) {
            // setProgress also triggers onProgressChanged when the value changes, which resets the
            // text and the effect scale.
            seekBar.setProgress(0);
        } else if (id == ResourceIds.closeButton) {
            activity.onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.enhanceFragment, null);
        view.setOnTouchListener(this);
        sourceBitmap = activity.getCurrentBitmap();
        glView = view.findViewById(ResourceIds.glSurfaceView);
        glView.setEGLContextClientVersion(2);//requires OpenGL ES 2.0
        // 8 bits per RGBA channel, a 16-bit depth buffer and no stencil.
        glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glView.setRenderer(this);
        glView.getHolder().setFormat(PixelFormat.RGBA_8888);//getHolder 设置这样的色彩
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        seekBar = view.findViewById(ResourceIds.enhanceSeekBar);
        seekBar.setOnSeekBarChangeListener(this);
        valueText = view.findViewById(ResourceIds.enhanceValue);
        valueText.setText("0");
        view.findViewById(ResourceIds.resetButton).setOnClickListener(this);
        view.findViewById(ResourceIds.closeButton).setOnClickListener(this);
        view.findViewById(ResourceIds.saveButton).setOnClickListener(this);
        return view;
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        // Clear the rendering surface.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        //Effect初始化
        initEffect();
        //应用效果
        applyEffect();
        //绘制完成
        drawTexture();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        valueText.setText(String.valueOf(progress));
        // Progress 50 becomes a scale of 0.5. The update is queued, and queued events run before
        // the next frame, so the following requestRender draws with the new scale.
        final float scale = progress / 100f;
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                synchronized (GlEffectFragment.this) {
                    if (effect != null) {
                        effect.setParameter("scale", scale);
                    }
                }
            }
        });
        glView.requestRender();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (glRenderer != null) {
            // Tells the renderer the surface size so it can fit the texture to the view.
            glRenderer.updateViewSize(width, height);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int color = activity.getResources().getColor(ColorIds.imageBackground);
        float red = Color.red(color) / 255f;
        float green = Color.green(color) / 255f;
        float blue = Color.blue(color) / 255f;
        //设置清除颜色
        GLES20.glClearColor(red, green, blue, 1f);
        //关闭深度测试
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        //创建Effect上下文
        effectContext = EffectContext.createWithCurrentGlContext();
        glRenderer.init();
        loadTexture();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every touch so it does not reach views beneath this fragment.
        return true;
    }

    /** Get the current frame pixels */
    public Bitmap captureBitmap(int textureID, int width, int height) {
        // Attaches the texture to a temporary framebuffer and reads width×height RGBA bytes into a
        // buffer. For example, 1000x800 gives 3,200,000 bytes. The buffer is copied into an
        // ARGB_8888 bitmap, whose in-memory byte order matches GL_RGBA. The framebuffer is unbound
        // and deleted afterwards.
        int[] fb = new int[1];
        GLES20.glGenFramebuffers(1, fb, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureID, 0);
        ByteBuffer byteBuffer = ByteBuffer.allocate(width * height * 4);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, byteBuffer);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(byteBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteFramebuffers(1, fb, 0);
        return bitmap;
    }
}
