package com.prisario.photoeditor.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import photo.view.hd.gallery.R;

/**
 * Seek bar that draws its own track. With a double origin the filled part runs from the middle
 * to the thumb, for values centred on zero; otherwise it runs from the start.
 */
public class DoubleOriSeekBar extends AppCompatSeekBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int trackColor;
    private final int fillColor;
    private boolean doubleOrigin;

    public DoubleOriSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setProgressDrawable(null);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
        trackColor = ContextCompat.getColor(context, R.color.seek_bar_track);
        fillColor = ContextCompat.getColor(context, R.color.seek_bar_fill);
    }

    public void setDoubleOrigin(boolean doubleOrigin) {
        this.doubleOrigin = doubleOrigin;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float y = getHeight() / 2f;
        float thumbX = left + (right - left) * getProgress() / getMax();
        paint.setColor(trackColor);
        canvas.drawLine(left, y, right, y, paint);
        paint.setColor(fillColor);
        canvas.drawLine(doubleOrigin ? (left + right) / 2 : left, y, thumbX, y, paint);
        // Only the thumb is left for the platform to draw.
        super.onDraw(canvas);
    }
}
