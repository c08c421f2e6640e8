package app.editor.gl;

import android.content.Context;

import photo.view.hd.gallery.R;

/**
 * The "none" spot: the image as it is, so there is no value to apply.
 */
public class NoneEffect extends MouseFilter {
    public NoneEffect(Context context) {
        super(context, R.raw.spot_none);
    }

    @Override
    public void applyValue(float value) {
    }
}
