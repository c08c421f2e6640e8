/*
 * A clickable badge that opens the app wall and shows the gift count from AppWallManager. It
 * listens for count changes only while attached to a window. It plays a scale animation each time
 * its window becomes visible. The badge views are looked up in onFinishInflate, so
 * refreshGiftCount does nothing before inflation.
 */
package com.prisario.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.data.GiftData;

import photo.view.hd.gallery.R;

public class AppWallView extends RelativeLayout implements View.OnClickListener, GiftData.OnGiftCountChangedListener {

    private final Animation scaleAnimation;

    private View giftCountLayout;
    private TextView giftCountText;
    /**
     * Starts as GONE so that the first change to VISIBLE plays the animation.
     */
    private int windowVisibility = GONE;

    public AppWallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.appwall_ainm_scale);
        setOnClickListener(this);
    }

    @Override
    public void refreshGiftCount() {
        if (giftCountText != null) {
            // A count of 0 hides the whole badge; any other count shows the number.
            if (AppWallManager.getInstance().getGiftCount() == 0) {
                giftCountLayout.setVisibility(GONE);
                return;
            }
            giftCountLayout.setVisibility(VISIBLE);
            giftCountText.setText(String.valueOf(AppWallManager.getInstance().getGiftCount()));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Refreshing on attach picks up count changes made while the view was detached and not
        // listening.
        refreshGiftCount();
        AppWallManager.getInstance().addListener(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v) {
        AppWallManager.getInstance().showAppWall(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        AppWallManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        giftCountLayout = findViewById(R.id.main_gift_count_layout);
        giftCountText = (TextView) findViewById(R.id.main_gift_count);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only a real change of visibility counts, so a repeated VISIBLE does not restart the
        // animation.
        if (windowVisibility != visibility) {
            windowVisibility = visibility;
            if (visibility == VISIBLE) {
                startAnimation(scaleAnimation);
            }
        }
    }
}
