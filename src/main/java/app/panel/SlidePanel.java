/*
 * Base for bottom panels that slide by changing the bottom margin of the activity's panel
 * container. Two 200 ms int animators write each frame into layoutParams through
 * onAnimationUpdate. The show animator makes the container visible when it starts, and the hide
 * animator sets it GONE when it ends. Subclasses must assign layoutParams before starting either
 * animator: it stays null until then, and the state checks treat null as hidden.
 */
package app.panel;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;

import app.res.ids.ResourceIds;

import com.prisario.photoeditor.base.BaseActivity;
import com.lb.library.SimpleAnimatorListener;

public abstract class SlidePanel implements ValueAnimator.AnimatorUpdateListener {
    protected BaseActivity activity;
    protected FrameLayout container;
    protected FrameLayout.LayoutParams layoutParams;
    protected ValueAnimator showAnimator;
    protected ValueAnimator hideAnimator;

    protected abstract void hidePanel(boolean force);

    public boolean isShown() {
        // Any position other than fully hidden counts as shown, including a partly raised panel. A
        // container not yet measured, with height 0, never counts as shown.
        return layoutParams != null && container.getHeight() > 0 && layoutParams.bottomMargin !=-container.getHeight();
    }

    public boolean isHidden() {
        return layoutParams == null || layoutParams.bottomMargin == -container.getHeight();
    }

    public boolean isExpanded() {
        return layoutParams != null && layoutParams.bottomMargin == 0;
    }

    /**
     * Returns true whenever the panel is shown, even when a hide is already under way and nothing
     * new starts, so a caller can tell the request was absorbed.
     */
    public boolean hide() {
        if (isShown()) {
            if (!hideAnimator.isStarted() && !hideAnimator.isRunning()) {
                hidePanel(true);
            }
            return true;
        }
        return false;
    }

    public SlidePanel(BaseActivity activity) {
        this.activity = activity;
        container = activity.findViewById(ResourceIds.panelContainer);

        // The animator has no target or values yet; subclasses call setIntValues before each
        // start.
        showAnimator = ObjectAnimator.ofInt();
        showAnimator.setDuration(200);
        showAnimator.addUpdateListener(this);
        showAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                container.setVisibility(View.VISIBLE);
            }
        });

        hideAnimator = ObjectAnimator.ofInt();
        hideAnimator.setDuration(200);
        hideAnimator.addUpdateListener(this);
        hideAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                container.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        layoutParams.bottomMargin = (int) animation.getAnimatedValue();
        container.setLayoutParams(layoutParams);
    }
}
