package com.prisario.gallery.module.springanimation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

/**
 * Springy "pop" of a tapped icon: it shrinks and bounces back past its size before settling.
 */
public class SpringAnimationManager {
    private static final SpringAnimationManager INSTANCE = new SpringAnimationManager();

    public static SpringAnimationManager getInstance() {
        return INSTANCE;
    }

    public void animate(View view) {
        ScaleAnimation animation = new ScaleAnimation(0.6f, 1f, 0.6f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(400);
        animation.setInterpolator(new OvershootInterpolator(4f));
        view.startAnimation(animation);
    }
}
