/*
 * Forces this layout to an exact size: it keeps one measured side and derives the other from a
 * width-to-height ratio. Changing the ratio requests a new layout pass.
 */
package com.prisario.gallery.view.square;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout sized by a SquareRatio; a square sized by its width until one is set.
 */
public class SquareFrameLayout extends FrameLayout {
    private SquareRatio squareRatio = SquareRatio.create(SquareRatio.WIDTH, 1f);

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSquareRatio(SquareRatio squareRatio) {
        this.squareRatio = squareRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (squareRatio.baseSide == SquareRatio.HEIGHT) {
            // The spec's mode is ignored and only its size is used. With HEIGHT as the base and
            // ratio 0.5, a height of 600 gives a width of 300.
            width = (int) (height * squareRatio.ratio);
        } else {
            // With WIDTH as the base and ratio 4/3, a width of 400 gives a height of 300; the cast
            // truncates, so 401 also gives 300.
            height = (int) (width / squareRatio.ratio);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
