/*
 * Slides the activity's panel container for the grid collage screen by moving its bottom margin,
 * and tells GridCollageActivity when a show or hide goes ahead. show(true) raises the panel by a
 * fixed offset. show(false) opens it fully to margin 0. hidePanel moves the margin to minus the
 * container height.
 */
package app.panel;

import android.view.View;
import android.widget.FrameLayout;

import app.res.ids.DimenIds;

import com.prisario.photoeditor.activity.GridCollageActivity;

public abstract class GridCollagePanel extends SlidePanel {
    public GridCollagePanel(GridCollageActivity activity) {
        super(activity);
    }

    public void show(boolean animation) {
        layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
        if (animation) {
            if (isShown()) {
                return;
            }
            // The offset is added to the current margin. For example, with a container height of
            // 300 and an offset of 120, the margin goes from -300 to -180. After that isShown() is
            // true, so further show(true) calls return early.
            showAnimator.setIntValues(layoutParams.bottomMargin, (int) (layoutParams.bottomMargin + activity.getResources().getDimension(DimenIds.panelShowOffset)));
        } else {
            if (isExpanded()) {
                return;
            }
            showAnimator.setIntValues(layoutParams.bottomMargin, 0);
        }
        // Cancelling makes the hide animator's end listener set the container GONE, so visibility
        // has to be restored straight after.
        if (hideAnimator.isRunning()) {
            hideAnimator.cancel();
            container.setVisibility(View.VISIBLE);
        }
        showAnimator.start();
        ((GridCollageActivity) activity).onPanelShown();
    }

    @Override
    public void hidePanel(boolean animation) {
        // isHidden() is true while layoutParams is still null, so a panel that was never shown
        // returns here before the margin is touched.
        if (isHidden()) {
            return;
        }

        if (animation) {
            hideAnimator.setIntValues(layoutParams.bottomMargin, -container.getHeight());
            hideAnimator.start();
        } else {
            // Without animation the margin jumps at once and the hide animator's end listener
            // never runs, so the container's visibility is left unchanged.
            layoutParams.bottomMargin = -container.getHeight();
            container.setLayoutParams(layoutParams);
        }
        ((GridCollageActivity) activity).onPanelHidden();
    }
}
