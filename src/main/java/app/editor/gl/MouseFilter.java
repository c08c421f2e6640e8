/*
 * Abstract effect with a movable point and a size, passed to its fragment shader as iMouse and
 * mouseSize along with iResolution. The point is kept in output pixels. It starts at -1, is
 * centred on the first onOutputSizeChanged and rescaled on later ones. moveMouse shifts it by drag
 * offsets and clamps it to the output.
 */
package app.editor.gl;

import android.content.Context;
import android.opengl.GLES20;

import app.editor.gl.effect.EffectItem;
import app.editor.gl.texture.TextureUtils;

public abstract class MouseFilter extends EffectItem {
    private int resolutionLocation;
    private int mouseLocation;
    /**
     * -1 marks a point that onOutputSizeChanged has not yet placed.
     */
    private float mouseX = -1;
    private float mouseY = -1;
    protected float mouseSize;
    private int defaultProgress = 50;
    protected int mouseSizeLocation;
    protected float scale;
    public MouseFilter(Context context,int fragmentResId){
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                TextureUtils.loadFragmentShader(context,fragmentResId));
    }
    public abstract void applyValue(float value);
    /**
     * Offsets are subtracted, so a positive offset moves the point toward 0. For example, at (100,
     * 50) in a 720x1280 output, moveMouse(150, -20) gives (-50, 70), which is clamped to (0, 70).
     */
    public void moveMouse(float offsetX, float offsetY){
        mouseX -= offsetX;
        mouseY -= offsetY;
        if (mouseX < 0) {
            mouseX = 0;
        }
        if (mouseY < 0) {
            mouseY = 0;
        }
        if (mouseY > getOutputHeight()) {
            mouseY = getOutputHeight();
        }
        if (mouseX > getOutputWidth()) {
            mouseX = getOutputWidth();
        }
        setFloatVec4(mouseLocation, new float[]{mouseX, mouseY, 1, 1});
    }

    /**
     * The amount is added, not multiplied, so a negative amount shrinks the size. It is kept at 0
     * or above, with no upper limit.
     */
    public void scaleMouseSize(float scale){
        mouseSize+=scale;
        if (mouseSize < 0) {
            mouseSize = 0;
        }
        setFloat(mouseSizeLocation,mouseSize);
    }
    public void setDefaultProgress(int defaultProgress) {
        this.defaultProgress = defaultProgress;
    }
    public int getDefaultProgress() {
        return defaultProgress;
    }

    @Override
    public void onInit(){
        super.onInit();
        // These lookups need the program that super.onInit has just built.
        resolutionLocation = GLES20.glGetUniformLocation(getProgram(), "iResolution");
        mouseLocation = GLES20.glGetUniformLocation(getProgram(), "iMouse");
        mouseSizeLocation = GLES20.glGetUniformLocation(getProgram(), "mouseSize");
    }

    /**
     * Rescales the point by new size over old so it keeps its relative position. For example, x =
     * 360 at width 720 becomes 360 * 1080 / 720 = 540 when the width changes to 1080.
     */
    @Override
    public void onOutputSizeChanged(int width, int height) {
        setFloatVec3(resolutionLocation, new float[]{width, height, 1});

        if(mouseX < 0) {
            mouseX = (float) width/2;
        } else {
            mouseX *= ((float)width /getOutputWidth());
        }

        if(mouseY < 0) {
            mouseY = (float) height/2;
        } else {
            mouseY *= ((float)height /getOutputHeight());
        }
        setFloatVec4(mouseLocation, new float[]{mouseX,mouseY, 1, 1});

        // This call stays last so that getOutputWidth() and getOutputHeight() above are read before the base
        // class takes in the new size.
        super.onOutputSizeChanged(width, height);
    }
}
