/*
 * Detects the soft keyboard opening and closing by watching the visible height of an activity's
 * window on each global layout pass. Only one watcher exists at a time. register detaches the
 * previous listener before it attaches a new one, and unregister removes the current one.
 * Callbacks receive the height change in pixels.
 */
package app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardWatcher {

    private KeyboardCallback listener;
    /**
     * Holds the last visible frame height, not a keyboard height. It is 0 until the first layout
     * pass records a baseline.
     */
    private int keyboardHeight;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private View attachedView;
    /**
     * The single active watcher, replaced by each register call.
     */
    private static KeyboardWatcher instance;

    private KeyboardWatcher(final Activity activity) {
        final View decorView = activity.getWindow().getDecorView();
        final Rect visibleFrame = new Rect();
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(visibleFrame);
                final int visibleHeight = visibleFrame.height();
                // The first pass only records the baseline and reports nothing. Later passes with
                // an unchanged height return early.
                if (keyboardHeight != 0) {
                    if (keyboardHeight == visibleHeight) return;
                } else {
                    keyboardHeight = visibleHeight;
                    return;
                }
                // A change of more than 200px in the visible height counts as the keyboard toggling.
                if (keyboardHeight - visibleHeight > 200) {
                    // The shown height is the drop in visible height. For example, a change from
                    // 1800 to 1000 reports 800, and 1000 becomes the new baseline.
                    if (listener != null) listener.onKeyboardShown(keyboardHeight - visibleHeight);
                    keyboardHeight = visibleHeight;
                } else if (visibleHeight - keyboardHeight > 200) {
                    if (listener != null) listener.onKeyboardHidden(visibleHeight - keyboardHeight);
                    // For example, a change from 1000 back to 1800 reports 800 as hidden. Changes
                    // of 200 px or less leave the baseline unchanged.
                    keyboardHeight = visibleHeight;
                }
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // The decor view is kept so that a later register can detach the listener from the view it
        // was added to.
        attachedView = decorView;
    }

    public static void unregister(Activity activity) {
        if (instance != null) {
            // The listener is removed from the given activity's decor view, and the singleton is
            // cleared.
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(instance.layoutListener);
            instance = null;
        }
    }

    public static void register(Activity activity, KeyboardCallback callback) {
        if (instance != null) {
            // Detaches the previous watcher from its own decor view before the new activity's
            // watcher replaces it.
            instance.attachedView.getViewTreeObserver().removeOnGlobalLayoutListener(instance.layoutListener);
        }
        instance = new KeyboardWatcher(activity);
        instance.setListener(callback);
    }

    public interface KeyboardCallback {

        void onKeyboardHidden(int keyboardHeight);

        void onKeyboardShown(int keyboardHeight);
    }

    private void setListener(KeyboardCallback listener) {
        this.listener = listener;
    }

}
