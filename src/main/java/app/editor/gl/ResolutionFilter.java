/*
 * Effect that loads a fragment shader from a raw resource and feeds it only the output size. The
 * size is sent as iResolution (width, height, 1) on every size change, after the base class has
 * recorded it.
 */
package app.editor.gl;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResourceIds2;
import app.editor.gl.effect.EffectItem;
import app.editor.gl.texture.TextureUtils;

public class ResolutionFilter extends EffectItem {
    private int resolutionLocation;
    public ResolutionFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                TextureUtils.loadFragmentShader(context, ResourceIds2.resIdS0));
    }

    @Override
    public void onInit() {
        super.onInit();
        // The uniform can only be looked up after super.onInit has built the program.
        resolutionLocation = GLES20.glGetUniformLocation(getProgram(), "iResolution");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // GlRenderer calls onOutputSizeChanged right after init, so a freshly built program gets
        // iResolution before its first draw.
        setFloatVec3(resolutionLocation, new float[]{width, height, 1});

    }
}
