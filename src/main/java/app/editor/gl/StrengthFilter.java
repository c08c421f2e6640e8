/*
 * Effect that maps an integer progress to a strength uniform at half its value, plus iResolution.
 * strength is kept in a field so a size change can send it to a rebuilt program.
 */
package app.editor.gl;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResourceIds2;
import app.editor.gl.texture.TextureUtils;

public class StrengthFilter extends ParamFilter {
    private int resolutionLocation;
    private int strengthLocation;
    private float strength = 0;
    public StrengthFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                TextureUtils.loadFragmentShader(context, ResourceIds2.resIdZ0));
    }

    @Override
    public int getProgress(){
        // Halving and doubling are exact in float for ordinary progress values, so the truncating
        // cast gives back the step that was set, for example 7 to 3.5 and back to 7.
        return (int) (strength *2);}

    @Override
    public boolean isZero() {
        // Goes through getProgress, so it agrees with the reported step.
        return getProgress()==0;}

    @Override
    public int getDefaultProgress(){
        return 0;}

    @Override
    public void setProgress(int process){
        // Dividing by 2.0f keeps the half; integer division would turn 7 into 3.
        strength = process/2.0f;
        setFloat(strengthLocation, strength);
    }

    @Override
    public void onInit() {
        super.onInit();
        resolutionLocation = GLES20.glGetUniformLocation(getProgram(), "iResolution");
        strengthLocation = GLES20.glGetUniformLocation(getProgram(), "strength");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        setFloatVec3(resolutionLocation, new float[]{width, height, 1});

        // Sent again because a program rebuilt by init starts with its uniforms at 0.
        setFloat(strengthLocation, strength);
    }
}
