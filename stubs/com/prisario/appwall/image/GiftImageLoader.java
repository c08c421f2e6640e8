// Stand-in for the maker's gift icon loader (com.prisario.appwall.image): it fetches nothing and
// shows the placeholder.
package com.prisario.appwall.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class GiftImageLoader {

    public static void load(ImageView imageView, String url, Drawable placeholder) {
        imageView.setImageDrawable(placeholder);
    }
}
