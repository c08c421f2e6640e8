/*
 * Base for the sticker panel pages: each page keeps its activity and one content view, which
 * attach puts into a container and detach takes out again, while a flag records whether the page
 * is currently detached.
 */
package app.editor.sticker.panel;

import android.view.View;
import android.view.ViewGroup;

import com.prisario.photoeditor.base.BaseActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BasePage {
    protected BaseActivity activity;
    protected View view;
    // true while the page is not shown in a container
    private AtomicBoolean detached = new AtomicBoolean(true);

    public BasePage(BaseActivity activity) {
        this.activity = activity;
    }

    public void attach(ViewGroup group) {
        detached.set(false);
        if (view == null) {
            view = getView();
        }
        // The view is added only when it has no parent, so calling attach again leaves it where it
        // is and never hands addView a child that already has a parent.
        if (view.getParent() == null)
            group.addView(view);
    }

    public void detach() {
        detached.set(true);
        if (view != null && view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
    }

    public View getView() {
        return view;
    }
}
