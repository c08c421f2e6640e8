/*
 * Sets filtering and wrapping for whatever texture is bound to GL_TEXTURE_2D, so it must follow
 * glBindTexture on the thread that owns the GL context.
 */
package app.util.gl;

import android.opengl.GLES20;

public class GlHelper {

    /**
     * Linear filtering and edge clamping for the texture bound to GL_TEXTURE_2D.
     */
    public static void initTextureParams() {
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        // Clamp-to-edge together with a non-mipmap filter lets OpenGL ES 2.0 sample textures whose
        // sides aren't powers of two.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }
}
