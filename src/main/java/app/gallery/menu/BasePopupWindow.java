/*
 * Creates a focusable PopupWindow for an activity and keeps a static registry of popups that are
 * currently open. register adds a window at most once; the instance is its own OnDismissListener,
 * so every dismissal of its PopupWindow removes it from the registry.
 */
package app.gallery.menu;

import android.widget.PopupWindow;

import com.prisario.gallery.base.BaseActivity;
import com.lb.library.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Every shown popup registers itself in a static list and stays there until it is dismissed.
 */
public class BasePopupWindow implements PopupWindow.OnDismissListener {
    /**
     * Shared by all popups in the process; entries are compared by identity in onDismiss.
     */
    private final static List<BasePopupWindow> allWindows = new ArrayList<>();

    /**
     * Synchronized and guarded by contains, so a window shown twice is listed only once.
     */
    public static synchronized void register(BasePopupWindow window) {
        if (!allWindows.contains(window)) {
            allWindows.add(window);
        }
    }

    protected BaseActivity activity;
    protected PopupWindow popupWindow;

    /**
     * Focusable plus outside-touchable lets a touch outside the popup dismiss it, and that
     * dismissal reaches onDismiss below.
     */
    public BasePopupWindow(BaseActivity activity) {
        this.activity = activity;
        popupWindow = new PopupWindow(this.activity);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(this);
    }

    @Override
    public void onDismiss() {
        // Removes this exact instance by reference, so other popups of the same class stay
        // registered.
        CollectionUtil.removeIf(allWindows, new CollectionUtil.Filter<BasePopupWindow>() {
            @Override
            public boolean accept(BasePopupWindow item) {
                return item == BasePopupWindow.this;
            }
        });
    }
}
