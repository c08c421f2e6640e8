/*
 * Slides a shared bottom panel container in and out by animating its bottom margin between minus
 * its height and 0. show and hide each cancel the other's animator and start their own from the
 * current margin. Both animators feed onAnimationUpdate, which writes each value into the cached
 * layout params. The container becomes visible when a show starts and gone when a hide ends, and
 * the activity hears of each through onPanelShown and onPanelHidden.
 */
package editor.view.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;

import app.res.ids.ResourceIds;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.lb.library.SimpleAnimatorListener;

public class SlidePanel implements ValueAnimator.AnimatorUpdateListener {
    protected final GridCollageActivity activity;
    protected final FrameLayout container;
    protected ValueAnimator hideAnimator;
    /**
     * Cached by show and written by onAnimationUpdate; until show runs it is null, and isHidden
     * reports true.
     */
    private FrameLayout.LayoutParams layoutParams;
    protected ValueAnimator showAnimator;

    public SlidePanel(GridCollageActivity activity) {
        this.activity = activity;
        this.container = (FrameLayout) activity.findViewById(ResourceIds.panel_container);
        // Created with no values; setIntValues supplies the range before every start.
        this.showAnimator = ObjectAnimator.ofInt();
        this.showAnimator.addUpdateListener(this);
        this.showAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                SlidePanel.this.container.setVisibility(View.VISIBLE);
            }
        });
        this.hideAnimator = ObjectAnimator.ofInt();
        this.hideAnimator.addUpdateListener(this);
        this.hideAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                SlidePanel.this.container.setVisibility(View.GONE);
            }
        });
    }

    /**
     * onPanelHidden is called as the slide starts, not when it ends. The slide starts from the
     * current margin, so a hide during a show does not jump.
     */
    public void hide() {
        this.showAnimator.cancel();
        // For a container 400 px tall resting at margin 0, the margin animates from 0 to -400.
        this.hideAnimator.setIntValues(((FrameLayout.LayoutParams) this.container.getLayoutParams()).bottomMargin, -this.container.getHeight());
        this.hideAnimator.start();
        this.activity.onPanelHidden();
    }

    public boolean isHidden() {
        // Compares against the current height, so a 400 px container counts as hidden only at
        // margin -400.
        return this.layoutParams == null || this.layoutParams.bottomMargin == (-this.container.getHeight());
    }

    public boolean isShown() {
        return this.layoutParams != null && this.layoutParams.bottomMargin == 0;
    }

    /**
     * Returns true whenever the container is visible, even while a hide is already under way. In
     * that case no second hide is started.
     */
    public boolean hideIfShown() {
        if (this.container.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (!this.hideAnimator.isStarted() && !this.hideAnimator.isRunning()) {
            hide();
        }
        return true;
    }

    protected void show() {
        this.hideAnimator.cancel();
        // The params are captured here so that onAnimationUpdate, shared with hide, has an object
        // to write into.
        this.layoutParams = (FrameLayout.LayoutParams) this.container.getLayoutParams();
        this.showAnimator.setIntValues(layoutParams.bottomMargin, 0);
        this.showAnimator.start();
        this.activity.onPanelShown();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        this.layoutParams.bottomMargin = (Integer) animation.getAnimatedValue();
        // The params are set again so the changed margin takes effect in the next layout pass.
        this.container.setLayoutParams(layoutParams);
    }
}
