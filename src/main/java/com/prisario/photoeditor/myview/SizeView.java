/*
 * Shows three round size buttons that share one layer drawable, each with a different inset on its
 * inner layer. The buttons are right-aligned at margins of 0, 1.2 and 2.4 icon widths. Tapping a
 * button selects it and runs collapse, which slides all three to the right edge and fades out the
 * other two. Tapping again while any button is not fully opaque runs expand, which fades them back
 * in and slides each to its own slot. setColors and setColor paint the selected inner layer with
 * the current colour and grey out the rest, and the listener receives the chosen index.
 */
package com.prisario.photoeditor.myview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.res.ids.DrawableIds;

import com.lb.library.DensityUtil;

public class SizeView extends FrameLayout implements View.OnClickListener {

    private ImageView firstButton;
    private ImageView secondButton;
    private ImageView thirdButton;
    private LayerDrawable firstDrawable;
    private LayerDrawable secondDrawable;
    private LayerDrawable thirdDrawable;
    /**
     * 28dp; both the button size and the unit for every slide offset.
     */
    private int iconSize;

    /**
     * Index into the child order 0, 1, 2, which matches the addView order first, second, third.
     */
    private int selectedIndex;

    /**
     * Kept so a click can repaint the newly selected button in the same colour.
     */
    private int selectedColor;

    public SizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconSize = DensityUtil.dp2px(context, 28);
        firstButton = new ImageView(context);
        FrameLayout.LayoutParams params = new LayoutParams(iconSize, iconSize);
        params.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
        params.rightMargin = 0;
        firstButton.setLayoutParams(params);
        firstDrawable = (LayerDrawable) ContextCompat.getDrawable(context, DrawableIds.SIZE_LAYER);
        int padding = DensityUtil.dp2px(context, 11);
        // A bigger inset gives a smaller inner dot: at 28dp the dots are 6dp, 10dp and 14dp for
        // the first, second and third button.
        firstDrawable.setLayerInset(1, padding, padding, padding, padding);
        firstButton.setImageDrawable(firstDrawable);
        firstButton.setOnClickListener(this);

        secondButton = new ImageView(context);
        params = new LayoutParams(iconSize, iconSize);
        params.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
        // 1.2 icon widths leaves a gap of 0.2 icon between neighbouring buttons.
        params.rightMargin = (int) (iconSize*1.2f);
        secondButton.setLayoutParams(params);
        secondDrawable = (LayerDrawable) ContextCompat.getDrawable(context, DrawableIds.SIZE_LAYER);
        padding = DensityUtil.dp2px(context, 9);
        secondDrawable.setLayerInset(1, padding, padding, padding, padding);
        secondButton.setImageDrawable(secondDrawable);
        secondButton.setOnClickListener(this);

        thirdButton = new ImageView(context);
        params = new LayoutParams(iconSize, iconSize);
        params.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
        params.rightMargin = (int) (iconSize*2.4f);
        thirdButton.setLayoutParams(params);
        thirdDrawable = (LayerDrawable) ContextCompat.getDrawable(context, DrawableIds.SIZE_LAYER);
        padding = DensityUtil.dp2px(context, 7);
        thirdDrawable.setLayerInset(1, padding, padding, padding, padding);
        thirdButton.setImageDrawable(thirdDrawable);
        thirdButton.setOnClickListener(this);

        addView(firstButton);
        addView(secondButton);
        addView(thirdButton);

        // Each child gets its own clone so all three can run at once; the target and values are
        // overwritten before every start.
        ObjectAnimator posAnim = ObjectAnimator.ofFloat(firstButton, "x", 0);
        slideAnimators = new ObjectAnimator[3];
        slideAnimators[0] = posAnim;
        slideAnimators[1] = posAnim.clone();
        slideAnimators[2] = posAnim.clone();

        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(firstButton, "alpha", 1.0f, 0.0f);
        fadeAnimators = new ObjectAnimator[3];
        fadeAnimators[0] = alphaAnim;
        fadeAnimators[1] = alphaAnim.clone();
        fadeAnimators[2] = alphaAnim.clone();
        // The middle button starts selected.
        selectedIndex = 1;
    }

    /**
     * Returns at once while any button is below full alpha, which includes the already-collapsed
     * state.
     */
    public void collapse() {
        if(isAnimating()) {
            return;
        }

        int i = 0;
        while (i < getChildCount()) {
            if(selectedIndex != i) {
                fadeAnimators[i].setFloatValues(1.0f, 0.0f);
                fadeAnimators[i].setTarget(getChildAt(i));
                fadeAnimators[i].start();
            }
            // x = width - iconSize puts every button flush with the right edge, stacked under the
            // selected one.
            slideAnimators[i].setFloatValues(getWidth()-iconSize);
            slideAnimators[i].setTarget(getChildAt(i));
            slideAnimators[i].start();
            i++;
        }
    }

    /**
     * Unselected buttons stay at alpha 0 after collapse, so this also reports true when collapsed,
     * not only mid-fade.
     */
    public boolean isAnimating() {
        return firstButton.getAlpha() != 1f || secondButton.getAlpha() != 1f || thirdButton.getAlpha() != 1f;
    }

    private ObjectAnimator slideAnimators[];
    private ObjectAnimator fadeAnimators[];
    private ColorSelectListener listener;

    public void setColorSelectListener(ColorSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike collapse, this runs even while a fade is in progress.
     */
    public void expand() {
        int i = 0;
        while (i < getChildCount()) {
            if(selectedIndex != i) {
                fadeAnimators[i].setFloatValues(0.0f, 1.0f);
                fadeAnimators[i].setTarget(getChildAt(i));
                fadeAnimators[i].start();
            }
            // Width 300 and iconSize 84 give x = 216, 115.2 and 14.4, which match the right
            // margins of 0, 1.2 and 2.4 icons.
            slideAnimators[i].setFloatValues(getWidth()- iconSize *(i + 1)- iconSize *0.2f*i);
            slideAnimators[i].setTarget(getChildAt(i));
            slideAnimators[i].start();
            i++;
        }
    }

    /**
     * Does not change this.selectedIndex; an index outside 0 to 2 greys out all three buttons.
     */
    public void setColors(int selectedIndex, int color) {
        this.selectedColor = color;
        GradientDrawable firstDrawable = (GradientDrawable) this.firstDrawable.getDrawable(1);
        GradientDrawable secondDrawable = (GradientDrawable) this.secondDrawable.getDrawable(1);
        GradientDrawable thirdDrawable = (GradientDrawable) this.thirdDrawable.getDrawable(1);
        int firstColor = selectedIndex == 0 ? color : 0x33000000;
        int secondColor = selectedIndex == 1 ? color : 0x33000000;
        int thirdColor = selectedIndex == 2 ? color : 0x33000000;
        firstDrawable.setColor(firstColor);
        secondDrawable.setColor(secondColor);
        thirdDrawable.setColor(thirdColor);

        // Exact match on white; a 1px grey outline keeps a white dot visible.
        if(Color.WHITE == firstColor) {
            firstDrawable.setStroke(1, Color.GRAY);
        } else {
            firstDrawable.setStroke(0, 0);
        }
        if(Color.WHITE == secondColor) {
            secondDrawable.setStroke(1, Color.GRAY);
        } else {
            secondDrawable.setStroke(0, 0);
        }
        if(Color.WHITE == thirdColor) {
            thirdDrawable.setStroke(1, Color.GRAY);
        } else {
            thirdDrawable.setStroke(0, 0);
        }
    }

    public void setColor(int color) {
        this.selectedColor = color;
        // Any index other than 0 or 1 falls through to the third drawable.
        LayerDrawable selectedDrawable = this.selectedIndex == 0 ? firstDrawable : (this.selectedIndex == 1 ? secondDrawable : thirdDrawable);
        GradientDrawable drawable = (GradientDrawable) selectedDrawable.getDrawable(1);
        if(Color.WHITE == color) {
            drawable.setStroke(1, Color.GRAY);
        } else {
            drawable.setStroke(0, 0);
        }
        drawable.setColor(color);
    }

    @Override
    public void onClick(View v) {
        // While collapsed or fading, a tap on any button only expands and keeps the current
        // selection.
        if(isAnimating()) {
            expand();
        } else {
            // Stays 0 if v is not one of the three buttons.
            int selectedIndex = 0;
            if(v == firstButton) {
                selectedIndex = 0;
            } else if(v == secondButton) {
                selectedIndex = 1;
            } else if(v == thirdButton) {
                selectedIndex = 2;
            }
            this.selectedIndex = selectedIndex;
            collapse();
            // Moves the colour highlight to the new button using the remembered colour.
            setColors(selectedIndex, selectedColor);
            if(listener != null) {
                listener.onColorSelected(selectedIndex);
            }
        }
    }

    public interface ColorSelectListener {
        void onColorSelected(int index);
    }
}
