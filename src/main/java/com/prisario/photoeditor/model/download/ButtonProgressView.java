/*
 * Draws a rounded theme-coloured pill behind its text, acting as a plain button or as a progress
 * bar as a download advances; callers move it through states with setState and setProgress.
 */
package com.prisario.photoeditor.model.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import photo.view.hd.gallery.R;

/**
 * Download button of a group: state 0 reads "Download", 1 shows the progress of a running
 * download, 2 reads "Use" once the files are there. setProgress(100) ends in state 2.
 */
public class ButtonProgressView extends TextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int state;
    private float progress;

    public ButtonProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        paint.setColor(ContextCompat.getColor(context, R.color.color_theme));
        setState(0);
    }

    public int getState() {
        return state;
    }

    /**
     * Only state 2 shows the use text; 0 and 1 both show the download text until setProgress
     * writes a percentage.
     */
    public void setState(int state) {
        this.state = state;
        setText(state == 2 ? R.string.use : R.string.download);
        invalidate();
    }

    /**
     * Percent, 0 to 100.
     */
    public void setProgress(float progress) {
        // Reaching 100 switches to state 2 instead of storing the value, so the label turns to use
        // with no 100% step.
        if (progress >= 100) {
            setState(2);
            return;
        }
        this.state = 1;
        this.progress = progress;
        // The cast truncates, so 42.7 is shown as "42%".
        setText((int) progress + "%");
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        // In state 1 the whole pill is drawn faint as the track; half the height as corner radius
        // gives fully round ends.
        paint.setAlpha(state == 1 ? 80 : 255);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (state == 1) {
            paint.setAlpha(255);
            canvas.save();
            // The full-alpha pill is clipped to the done fraction, e.g. width 200 at progress 40
            // fills the first 80 px.
            canvas.clipRect(0, 0, getWidth() * progress / 100f, getHeight());
            canvas.drawRoundRect(rect, radius, radius, paint);
            canvas.restore();
        }
        super.onDraw(canvas);
    }
}
