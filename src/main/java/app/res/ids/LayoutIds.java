package app.res.ids;

import photo.view.hd.gallery.R;

/**
 * Layout resource ids, taken from R. A field is added here once its layout exists.
 */
public final class LayoutIds {

}
