package app.util;

import android.view.View;

public class AnimUtil {

    /**
     * Swaps which of the two views shows: the visible one is hidden and the other fades in.
     */
    public static void switchViews(View first, View second) {
        View shown = first.getVisibility() == View.VISIBLE ? first : second;
        View hidden = shown == first ? second : first;
        shown.setVisibility(View.GONE);
        hidden.setVisibility(View.VISIBLE);
        hidden.setAlpha(0f);
        hidden.animate().alpha(1f).setDuration(200).start();
    }
}
