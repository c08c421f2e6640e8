/*
 * init compiles and links a pass-through shader pair and looks up its handles. updateTextureSize
 * and updateViewSize both feed computeOutputVertices, which rewrites posVertices to letterbox the
 * image. renderTexture then draws that quad into the default framebuffer. The vertex buffers are
 * direct and in native order because GL reads them from native memory at draw time.
 */
package app.util.gl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a texture into the current GL surface, fitted inside the view with its aspect ratio kept.
 * All calls must run on the GL thread.
 */
public class GlImageRenderer {
    private static final String VERTEX_SHADER =
            "attribute vec4 a_position;\n" +
            "attribute vec2 a_texcoord;\n" +
            "varying vec2 v_texcoord;\n" +
            "void main() {\n" +
            "  gl_Position = a_position;\n" +
            "  v_texcoord = a_texcoord;\n" +
            "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D tex_sampler;\n" +
            "varying vec2 v_texcoord;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(tex_sampler, v_texcoord);\n" +
            "}\n";
    // Bitmap row 0 sits at t = 0, so the bottom corners take t = 1 to show the image upright.
    private static final float[] TEX_VERTICES = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
    /**
     * Full-screen quad in triangle-strip order (bottom-left, bottom-right, top-left, top-right),
     * matching the corners of TEX_VERTICES.
     */
    private static final float[] POS_VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    private int program;
    private int texSamplerHandle;
    private int texCoordHandle;
    private int posCoordHandle;
    private final FloatBuffer texVertices = createBuffer(TEX_VERTICES);
    private final FloatBuffer posVertices = createBuffer(POS_VERTICES);
    private int viewWidth;
    private int viewHeight;
    private int texWidth;
    private int texHeight;

    private static FloatBuffer createBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinding to 0 makes glVertexAttribPointer read from the first value instead of the end
        // position that put leaves behind.
        buffer.put(values).position(0);
        return buffer;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * Must run with a current GL context before renderTexture, which uses the program and the
     * three handles set here.
     */
    public void init() {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        texSamplerHandle = GLES20.glGetUniformLocation(program, "tex_sampler");
        texCoordHandle = GLES20.glGetAttribLocation(program, "a_texcoord");
        posCoordHandle = GLES20.glGetAttribLocation(program, "a_position");
    }

    public void updateTextureSize(int width, int height) {
        texWidth = width;
        texHeight = height;
        computeOutputVertices();
    }

    public void updateViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        computeOutputVertices();
    }

    public void renderTexture(int textureId) {
        // Framebuffer 0 is the window surface, so the draw lands on screen even if an earlier pass
        // left an offscreen framebuffer bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(program);
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        // With blending off, the texture's alpha replaces what is already there instead of mixing
        // with it.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texVertices);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(posCoordHandle, 2, GLES20.GL_FLOAT, false, 0, posVertices);
        GLES20.glEnableVertexAttribArray(posCoordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Sampler value 0 matches GL_TEXTURE0, the unit the texture was just bound to.
        GLES20.glUniform1i(texSamplerHandle, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Shrinks the quad on one axis. A 2:1 texture in a square view gets y from -0.5 to 0.5.
     */
    private void computeOutputVertices() {
        // Until both sizes are known, the quad keeps its previous corners, which start as the
        // full-screen ones; a zero size would otherwise make the ratio infinite or NaN.
        if (viewWidth == 0 || viewHeight == 0 || texWidth == 0 || texHeight == 0) {
            return;
        }
        float relativeAspect = ((float) viewWidth / viewHeight) / ((float) texWidth / texHeight);
        // A view that is relatively wider than the image narrows x instead: a 1:1 texture in a 2:1
        // view gives relativeAspect 2 and x from -0.5 to 0.5.
        float x = relativeAspect > 1 ? 1 / relativeAspect : 1;
        float y = relativeAspect > 1 ? 1 : relativeAspect;
        // position(0) again, so the next draw reads from the first corner.
        posVertices.put(new float[]{-x, -y, x, -y, -x, y, x, y}).position(0);
    }
}
