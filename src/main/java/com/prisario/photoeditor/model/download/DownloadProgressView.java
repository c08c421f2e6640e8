/*
 * Paints a dimming layer over an item and, on top, a download arrow or a progress ring, centred
 * and sized from the view's smaller side; callers set the state and, while downloading, the
 * fraction done.
 */
package com.prisario.photoeditor.model.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay of a downloadable item: state 0 dims it with a download arrow, 1 (queued) and 2
 * (running) show a ring filled by setProgress (0 to 1), 3 (ready) draws nothing.
 */
public class DownloadProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int state;
    private float progress;

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == 3) {
            return;
        }
        canvas.drawColor(0x66000000);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is a fifth of the smaller side and the stroke a quarter of that, e.g. 100 x
        // 60 px gives r = 12 and a 3 px stroke.
        float r = Math.min(getWidth(), getHeight()) / 5f;
        paint.setStrokeWidth(r / 4);
        if (state == 0) {
            canvas.drawLine(cx, cy - r, cx, cy + r, paint);
            // The two short strokes meet the bottom of the shaft at (cx, cy + r), forming the
            // arrow head.
            canvas.drawLine(cx - r / 2, cy + r / 2, cx, cy + r, paint);
            canvas.drawLine(cx + r / 2, cy + r / 2, cx, cy + r, paint);
        } else {
            rect.set(cx - r, cy - r, cx + r, cy + r);
            paint.setAlpha(80);
            canvas.drawOval(rect, paint);
            paint.setAlpha(255);
            // A faint full circle serves as the track; the arc starts at -90 degrees (the top) and
            // sweeps clockwise 360 * progress, so 0.25 covers a quarter turn.
            canvas.drawArc(rect, -90, 360 * progress, false, paint);
        }
    }
}
