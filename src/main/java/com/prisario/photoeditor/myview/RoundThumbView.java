/*
 * Draws a translucent black rounded rectangle that fills the view, with a white outlined circle
 * centred on it. The circle's radius comes from setRadius, which also asks for a redraw. The
 * corner radius is a fixed 6dp, and the stroke width is one sixth of it.
 */
package com.prisario.photoeditor.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.lb.library.DensityUtil;

public class RoundThumbView extends View {

    private final Paint paint = new Paint();
    private final int cornerRadius;
    private final RectF bounds;
    private float radius;

    public RoundThumbView(Context context) {
        super(context);
        paint.setAntiAlias(true);
        cornerRadius = DensityUtil.dp2px(context, 6);
        // Integer division, so 18px corners give a 3px stroke, and anything under 6px gives width
        // 0.
        paint.setStrokeWidth((float) (cornerRadius/6));
        bounds = new RectF(0.0F, 0.0F, 0.0F, 0.0F);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(0x80000000);
        // Left and top stay 0; right and bottom are reread on every draw so the rectangle follows
        // size changes.
        bounds.bottom = (float) getHeight();
        bounds.right = (float) getWidth();
        canvas.drawRoundRect(bounds, (float) cornerRadius, (float) cornerRadius, paint);
        // One paint serves both shapes, so style and colour are reset before each one; the circle
        // is outline only.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xffffffff);
        canvas.drawCircle((float) (getWidth() >> 1), (float) (getHeight() >> 1), radius, paint);
    }
}
