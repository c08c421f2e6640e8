/*
 * Moves the shared panel container of the photo editor screen by changing its bottom margin, and
 * calls PhotoEditorActivity back when a show or hide is carried out. Animated showing lifts the
 * panel by a fixed offset, showing without animation opens it to margin 0, and hiding pushes it
 * down by the container height.
 */
package app.panel;

import android.view.View;
import android.widget.FrameLayout;

import app.res.ids.DimenIds;

import com.prisario.photoeditor.activity.PhotoEditorActivity;

public abstract class PhotoEditorPanel extends SlidePanel {
    public PhotoEditorPanel(PhotoEditorActivity activity) {
        super(activity);
    }

    public void show(boolean animation) {
        layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
        if (animation) {
            if (isShown()) {
                return;
            }
            // The offset is added to the current margin. For example, with a height of 300 and an
            // offset of 120, the margin goes from -300 to -180. isShown() is then true, so a
            // second animated show returns early.
            showAnimator.setIntValues(layoutParams.bottomMargin, (int) (layoutParams.bottomMargin + activity.getResources().getDimension(DimenIds.panelShowOffset)));
        } else {
            if (isExpanded()) {
                return;
            }
            showAnimator.setIntValues(layoutParams.bottomMargin, 0);
        }
        // cancel() ends the hide animator, whose end listener sets the container GONE, so it is
        // made visible again here.
        if (hideAnimator.isRunning()) {
            hideAnimator.cancel();
            container.setVisibility(View.VISIBLE);
        }
        showAnimator.start();
        ((PhotoEditorActivity) activity).onPanelShown();
    }

    @Override
    public void hidePanel(boolean animation) {
        // A panel whose layoutParams is still null counts as hidden and returns here, before the
        // margin is used.
        if (isHidden()) {
            return;
        }

        if (animation) {
            hideAnimator.setIntValues(layoutParams.bottomMargin, -container.getHeight());
            hideAnimator.start();
        } else {
            // The immediate path skips the hide animator, so its end listener never runs and the
            // container's visibility is not changed.
            layoutParams.bottomMargin = -container.getHeight();
            container.setLayoutParams(layoutParams);
        }
        ((PhotoEditorActivity) activity).onPanelHidden();
    }
}
