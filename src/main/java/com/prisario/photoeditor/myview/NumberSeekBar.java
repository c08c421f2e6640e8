package com.prisario.photoeditor.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Seek bar that shows its value above the thumb while the number is switched on, which callers do
 * for the time of a drag. The layout leaves top padding for the number.
 */
public class NumberSeekBar extends AppCompatSeekBar {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showNumber;

    public NumberSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 12);
    }

    public void setShowNumber(boolean showNumber) {
        this.showNumber = showNumber;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showNumber) {
            float left = getPaddingLeft();
            float right = getWidth() - getPaddingRight();
            float x = left + (right - left) * getProgress() / getMax();
            canvas.drawText(String.valueOf(getProgress()), x, -textPaint.ascent(), textPaint);
        }
    }
}
