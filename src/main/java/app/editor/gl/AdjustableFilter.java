/*
 * Abstract effect base that adds an integer progress contract to EffectItem: get, set and default
 * progress, and a zero check, on top of the shader pair passed to the constructor.
 */
package app.editor.gl;

import app.editor.gl.effect.EffectItem;

public abstract class AdjustableFilter extends EffectItem {
    public AdjustableFilter(String vertexShader,String fragmentShader){
        super(vertexShader,fragmentShader);
    }
    public abstract int getProgress();
    public abstract boolean isZero();
    public abstract void setProgress(int progress);
    public abstract int getDefaultProgress();


}
