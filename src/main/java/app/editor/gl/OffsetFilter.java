/*
 * Effect whose integer progress drives two shader uniforms: iTime as progress/100 and offset as
 * 0.015 times progress, alongside iResolution. Both values are kept in fields so
 * onOutputSizeChanged can send them again after a size change.
 */
package app.editor.gl;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResourceIds2;
import app.editor.gl.texture.TextureUtils;

public class OffsetFilter extends ParamFilter {
    private int resolutionLocation;
    private int timeLocation;
    private float time = 0;
    private float offset = 0 ;
    private int offsetLocation;

    public OffsetFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                TextureUtils.loadFragmentShader(context, ResourceIds2.resIdO0));
    }
    @Override
    public int getProgress(){
        // Returns 100*time, the inverse of setProgress, rounded so the float time gives back the same step.
        return Math.round(100 * time);}

    @Override
    public boolean isZero() {
        // True only after setProgress(0), which stores exactly 0.0f. Any nonzero step gives a
        // nonzero time.
        return time == 0;}
    @Override
    public int getDefaultProgress(){
        return 0;}


    @Override
    public void setProgress(int process){
        // For example, progress 40 gives time 0.4 and offset 0.6, while progress 0 gives offset 0.
        time = process / 100.0f;
        setFloat(timeLocation,time);
        offset = process==0?0:0.015f*process;
        setFloat(offsetLocation,offset);
    }

    @Override
    public void onInit() {
        super.onInit();
        resolutionLocation = GLES20.glGetUniformLocation(getProgram(), "iResolution");
        timeLocation = GLES20.glGetUniformLocation(getProgram(), "iTime");
        offsetLocation = GLES20.glGetUniformLocation(getProgram(), "offset");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // time and offset are sent again because a program rebuilt by init starts with its
        // uniforms at 0, and setProgress may have run before that.
        super.onOutputSizeChanged(width, height);
        setFloatVec3(resolutionLocation, new float[]{width, height, 1});
        setFloat(timeLocation, time);
        setFloat(offsetLocation, offset);
    }
}
