package app.editor.gl;

import app.editor.gl.effect.EffectItem;

/**
 * Base for filters driven by an integer slider. setProgress maps the slider value to shader
 * uniforms, and getProgress maps it back.
 */
public abstract class ParamFilter extends EffectItem {
    public ParamFilter(String vertexShader,String fragmentShader){
        super(vertexShader,fragmentShader);
    }
    public abstract int getProgress();
    public abstract boolean isZero();
    public abstract void setProgress(int progress);
    public abstract int getDefaultProgress();

}
