/*
 * Publishes two int ids, set at class initialization: a literal and R.integer.picker_span_count's
 * value.
 */
package app.res.ids;

import photo.view.hd.gallery.R;

public final class ExtraResourceIds {

    public static final int resourceId;
    public static final int a;

    static {
        resourceId = 2131427337;
        a = R.integer.picker_span_count;
    }

}
