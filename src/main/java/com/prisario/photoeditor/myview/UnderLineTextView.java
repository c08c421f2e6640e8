/*
 * A text view with 10dp vertical padding. When selected, it draws a rounded 3dp underline in the
 * UNDERLINE colour across the middle half of its width.
 */
package com.prisario.photoeditor.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import app.res.ids.ColorIds;

import com.lb.library.DensityUtil;

/**
 * 底部有线条的view
 */
public class UnderLineTextView extends TextView {

    private int lineWidth;
    private int lineColor;

    public UnderLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = DensityUtil.dp2px(context, 10);
        setPadding(0, padding, 0, padding);
        lineWidth = DensityUtil.dp2px(context, 3);
        lineColor = context.getResources().getColor(ColorIds.UNDERLINE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The line colour from the previous draw is still on the shared paint, so the text colour
        // is restored before the text is drawn.
        getPaint().setColor(getCurrentTextColor());
        super.onDraw(canvas);
        if(isSelected()) {
            getPaint().setStrokeCap(Paint.Cap.ROUND);
            getPaint().setColor(lineColor);
            getPaint().setStrokeWidth(lineWidth);
            // Runs from width/4 to 3*width/4, one line width above the bottom; width 200 gives 50
            // to 150.
            canvas.drawLine(getWidth() >> 2, getHeight() - lineWidth, getWidth() * 3 >> 2, getHeight() - lineWidth, getPaint());
        }
    }
}
