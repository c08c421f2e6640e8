/*
 * Effect that maps progress to iTime as an angle of π/200 per step, so 100 gives π/2 and 200 gives
 * π. iResolution and iTime are sent again on each size change.
 */
package app.editor.gl;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResourceIds2;
import app.editor.gl.texture.TextureUtils;

public class TimeFilter extends ParamFilter {
    private int resolutionLocation;
    private int timeLocation;
    private float time = 0;

    public TimeFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                TextureUtils.loadFragmentShader(context, ResourceIds2.resIdH0));
    }
    @Override
    public int getProgress(){
        // This inverts setProgress, rounded so the float time gives back the same step.
        return (int) Math.round(200 * time / Math.PI);
    }

    @Override
    public boolean isZero() {
        // π * 0 / 200 is exactly 0, so only progress 0 makes this true.
        return time == 0;
    }

    @Override
    public int getDefaultProgress(){
        return 0;
    }


    @Override
    public void setProgress(int process){
        // For example, progress 50 gives π/4, about 0.785. The value is computed in double and
        // then narrowed to float.
        this.time = (float) (Math.PI * process / 200);
        setFloat(timeLocation, time);
    }

    @Override
    public void onInit() {
        super.onInit();
        resolutionLocation = GLES20.glGetUniformLocation(getProgram(), "iResolution");
        timeLocation = GLES20.glGetUniformLocation(getProgram(), "iTime");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        setFloatVec3(resolutionLocation, new float[]{width, height, 1});
        // Sent again because a program rebuilt by init starts with its uniforms at 0, and
        // setProgress may have run earlier.
        setFloat(timeLocation,time);
    }
}
