package app.editor.gl;

import android.content.Context;

import app.editor.gl.effect.EffectItem;
import app.editor.gl.texture.TextureUtils;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import photo.view.hd.gallery.R;

/**
 * Texture effect: film grain, a fixed noise pattern over the image.
 */
public class ActivityEffectItemB extends EffectItem {
    public ActivityEffectItemB(Context context) {
        super(GPUImageFilter.NO_FILTER_VERTEX_SHADER, TextureUtils.loadFragmentShader(context, R.raw.effect_grain));
    }
}
