/*
 * Pairs the GPUImage pass-through vertex shader with a fragment shader that TextureUtils loads
 * from a raw resource, passing both to EffectItem when constructed.
 */
package app.editor.gl;

import android.content.Context;

import app.editor.gl.effect.EffectItem;
import app.editor.gl.texture.TextureUtils;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import photo.view.hd.gallery.R;

/**
 * Texture effect: an old photo, faded sepia tones.
 */
public class ActivityEffectItemC extends EffectItem {
    public ActivityEffectItemC(Context context) {
        super(GPUImageFilter.NO_FILTER_VERTEX_SHADER, TextureUtils.loadFragmentShader(context, R.raw.effect_old_photo));
    }
}
