/*
 * A radio button that draws its own icon and label, fading between a selected and an unselected
 * look with one alpha value from 0 to 255. On every frame it draws both icons and both label
 * colours, one at alpha and the other at 255 minus alpha, so in-between values blend the two
 * states. setChecked snaps alpha to either end, and setAlphaValue sets any value in between.
 * onSizeChanged sets the icon bounds and label baseline that onDraw relies on.
 */
package com.prisario.gallery.view.navigationbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatRadioButton;

import app.ids.ResourceIds;

import com.lb.library.DensityUtil;

import photo.view.hd.gallery.R;

public class NavigationItem extends AppCompatRadioButton {
    private final Drawable selectedIcon;
    private final Drawable unselectedIcon;
    private final int uncheckedColor;
    private final int checkedColor;
    private Paint textPaint;
    private float textBaseline;
    private int alpha;

    public NavigationItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads attributes by position in ResourceIds.dialogIds, with fallback icons and the theme
        // colour and gray as fallback colours.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.dialogIds);
        int selectedResource = typedArray.getResourceId(0, R.drawable.vector_main_all);
        int unselectedResource = typedArray.getResourceId(2, R.drawable.vector_main_all_unselect);
        selectedIcon = AppCompatResources.getDrawable(getContext(), selectedResource);
        unselectedIcon = AppCompatResources.getDrawable(getContext(), unselectedResource);
        checkedColor = typedArray.getColor(1, getResources().getColor(R.color.activity_theme));
        uncheckedColor = typedArray.getColor(3, Color.GRAY);
        typedArray.recycle();
        init();
    }

    private void drawText(Canvas canvas) {
        textPaint.setColor(uncheckedColor);
        // setAlpha follows setColor because setColor also replaces the paint's alpha with the
        // colour's own.
        textPaint.setAlpha(255 - alpha);
        textPaint.setFakeBoldText(true);
        // The centre of the width, since the paint aligns text to its centre.
        float widthOffset = getWidth() / 2;
        float heightOffset = DensityUtil.getTextBaseline(textPaint, textBaseline);
        canvas.drawText(getText().toString(), widthOffset, heightOffset, textPaint);
        textPaint.setColor(checkedColor);
        textPaint.setAlpha(alpha);
        canvas.drawText(getText().toString(), widthOffset, DensityUtil.getTextBaseline(textPaint, textBaseline), textPaint);
    }

    private void drawIcons(Canvas canvas) {
        selectedIcon.setAlpha(alpha);
        selectedIcon.draw(canvas);
        unselectedIcon.setAlpha(255 - alpha);
        unselectedIcon.draw(canvas);
    }

    private void init() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getTextSize());
        textPaint.setTextAlign(Paint.Align.CENTER);
        setBackground(AppCompatResources.getDrawable(getContext(), R.drawable.square_click_bg_selector));
        if (isChecked()) {
            alpha = 255;
        }
    }

    public void setAlphaValue(float alpha) {
        // The fractional part is dropped, so 191.25 becomes 191.
        this.alpha = (int) alpha;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawText(canvas);
        drawIcons(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int iconSize = (int) getResources().getDimension(R.dimen.bottom_main_icon_size);
        float textSize = getTextSize();
        int gap = DensityUtil.dp2px(getContext(), 4f);
        Rect rect = new Rect(0, 0, iconSize, iconSize);
        // Centres the icon and label together vertically. For h 168, icon 72, text size 36 and gap
        // 12, the icon top is (168-72-36-12)/2 = 24 and textBaseline is 144-18-12 = 114.
        rect.offsetTo(
                (w - iconSize) / 2,
                (int) ((h - iconSize - textSize - gap) / 2f));

        selectedIcon.setBounds(rect);
        unselectedIcon.setBounds(rect);

        textBaseline = (h + iconSize + textSize + gap) / 2f - textSize / 2 - DensityUtil.dp2px(getContext(), 4f);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Snapping alpha to either end removes any partial fade left from scrolling.
        alpha = checked ? 255 : 0;
        invalidate();
    }
}
