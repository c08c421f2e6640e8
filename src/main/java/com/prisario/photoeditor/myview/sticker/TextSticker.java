/*
 * Draws an editable text sticker over a background drawable by stacking four StaticLayouts
 * (shadow, optional stroke, optional blur, main text), each built from its own TextPaint; most
 * style setters update all four paints together. setType picks the background and the padding that
 * defines textBounds, and layoutText must run after any text, size or spacing change to rebuild
 * the layouts that draw reads. With a GradientDrawable background the background is resized around
 * the text; with any other drawable the text shrinks, and is cut if needed, to fit textBounds.
 * createAttributes and applyAttributes copy this state out and back in.
 */
package com.prisario.photoeditor.myview.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.core.content.ContextCompat;

import com.prisario.photoeditor.model.download.DownloadConfig;
import com.lb.library.DensityUtil;
import com.lb.library.ScreenUtil;

import app.res.ids.ColorIds;
import app.res.ids.DrawableIds;
import app.editor.core.model.sticker.text.TextAttributes;

public class TextSticker extends Sticker {
    /**
     * Raw pixels, not dp; used only when layoutText resizes a GradientDrawable background around
     * the text.
     */
    private static int backgroundPadding = 16;
    private final Context context;
    /**
     * Set to (0, 0, width, height) of the background's intrinsic size in setBackgroundPadding, and
     * used as its bounds in draw.
     */
    private final Rect drawableBounds;
    private Drawable background;
    private String text;
    private int textColor;
    /**
     * Main text; the other three layouts hold the same text with the blur, stroke and shadow
     * paints, so all must be rebuilt together.
     */
    private StaticLayout textLayout;
    private StaticLayout blurLayout;
    private StaticLayout strokeLayout;
    private StaticLayout shadowLayout;
    private TextPaint textPaint;
    private TextPaint fillPaint;
    private TextPaint strokePaint;
    private TextPaint shadowPaint;
    private Layout.Alignment alignment;
    private float lineSpacingMultiplier = 1.0F;
    private float lineSpacingExtra = 0.0F;
    /**
     * Percentages 0–100 stored as ints, converted to 0–255 or 0–1 only when applied to a paint or
     * color.
     */
    private int alpha;
    private int typefaceStyle;
    private int backgroundColor;
    private int backgroundAlpha;
    private int strokeColor;
    private int strokeWidth;
    /**
     * Drawable resource id of the background; text_bg_none means a transparent GradientDrawable
     * built in code.
     */
    private int type;
    private int shadowColor;
    private int shadowAlpha;
    private int shadowRadius;
    private int shadowOffset;
    private int letterSpacing;
    private int lineSpacing;
    /**
     * 1–4 tile a bitmap shader, 5–12 clamp it, 13 adds per-character color spans and 14 draws the
     * blur layout.
     */
    private int effect;
    private int caseMode;
    private boolean underline;
    private float minTextSize;
    /**
     * Requested size in pixels; layoutText may lay out smaller without changing this value.
     */
    private float textSize;
    private SpannableString spannableText;
    /**
     * Padded area inside the background where text is laid out and centered.
     */
    private Rect textBounds;

    /**
     * Fields are filled before setType because setType ends by calling setTextColor, setAlpha and
     * setBackgroundPadding, which need the paints to exist.
     */
    public TextSticker(Context context, int type) {
        alpha = 100;
        backgroundColor = Color.WHITE;
        backgroundAlpha = 0;
        strokeColor = 0xFF000201;
        strokeWidth = 0;
        shadowColor = 0;
        shadowAlpha = 0;
        shadowRadius = 50;
        shadowOffset = 50;
        this.context = context;
        this.type = type;
        // A type of 0 falls back to the plain background.
        if (type == 0) {
            this.type = DrawableIds.text_bg_none;
        }
        drawableBounds = new Rect();
        textBounds = new Rect();
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Text that doesn't fit its background shrinks no smaller than this (TextView's smallest
        // auto-size), and is cut with an ellipsis if it still doesn't fit.
        minTextSize = DensityUtil.dpToPx(context, 12);
        textSize = DensityUtil.dpToPx(context, 24);
        alignment = Layout.Alignment.ALIGN_CENTER;
        // Set before the copies below so that all four paints start with the same size and
        // typeface.
        textPaint.setTextSize(minTextSize);
        textPaint.setTypeface(Typeface.create(DownloadConfig.FONT_NAMES[0], Typeface.NORMAL));
        fillPaint = new TextPaint(textPaint);
        fillPaint.setColor(-53302);
        strokePaint = new TextPaint(textPaint);
        strokePaint.setStyle(Paint.Style.STROKE);
        // With the default strokeWidth of 0 this gives no stroke width.
        strokePaint.setStrokeWidth(strokeWidth * 6 / 100f);
        strokePaint.setColor(strokeColor);
        shadowPaint = new TextPaint(textPaint);
        // Defaults give a blur radius of 0.1 + 50 * 3 / 100 = 1.6 and an offset of 50 * 6 / 100 =
        // 3 px on both axes, in a color whose alpha is 0.
        shadowPaint.setShadowLayer(0.1f + shadowRadius * 3f / 100, shadowOffset * 6f / 100, shadowOffset * 6f / 100, StickerTextUtils.withAlpha(shadowAlpha / 100f, shadowColor));
        // Called last: it builds the background, resets colors and alpha on the paints, and sets
        // textBounds.
        setType(this.type);
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public int getType() {
        return type;
    }

    public boolean isBold() {
        return textPaint.isFakeBoldText();
    }

    public boolean isItalic() {
        return textPaint.getTextSkewX() != 0;
    }

    public int getLetterSpacing() {
        return letterSpacing;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    /**
     * Each paint is copied, so later edits to this sticker do not change the returned snapshot.
     */
    public TextAttributes createAttributes() {
        TextAttributes attributes = new TextAttributes();
        attributes.setText(text);
        attributes.setType(type);
        attributes.setTextPaint(new TextPaint(textPaint));
        attributes.setFillPaint(new TextPaint(fillPaint));
        attributes.setStrokePaint(new TextPaint(strokePaint));
        attributes.setShadowPaint(new TextPaint(shadowPaint));
        attributes.setEffect(effect);
        attributes.setTypefaceStyle(typefaceStyle);
        attributes.setTextColor(textColor);
        attributes.setAlpha(alpha);
        attributes.setBackgroundColor(backgroundColor);
        attributes.setBackgroundAlpha(backgroundAlpha);
        attributes.setStrokeColor(strokeColor);
        attributes.setStrokeWidth(strokeWidth);
        attributes.setShadowColor(shadowColor);
        attributes.setShadowAlpha(shadowAlpha);
        attributes.setShadowRadius(shadowRadius);
        attributes.setShadowOffset(shadowOffset);
        attributes.setLetterSpacing(letterSpacing);
        attributes.setLineSpacing(lineSpacing);
        attributes.setCaseMode(caseMode);
        attributes.setAlignment(alignment);
        attributes.setUnderline(underline);
        return attributes;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public int getShadowAlpha() {
        return shadowAlpha;
    }

    public int getShadowOffset() {
        return shadowOffset;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getAlpha() {
        return alpha;
    }

    public int getCaseMode() {
        return caseMode;
    }

    /**
     * Leaves all four paints at textSize as a side effect. The line spacing multiplier is 1 +
     * lineSpacing / 100, so 20 gives 1.2.
     */
    protected int measureTextHeight(CharSequence text, int width, float textSize) {
        textPaint.setTextSize(textSize);
        fillPaint.setTextSize(textSize);
        strokePaint.setTextSize(textSize);
        shadowPaint.setTextSize(textSize);
        StaticLayout staticLayout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier + lineSpacing / 100f, lineSpacingExtra, true);
        return staticLayout.getHeight();
    }

    public int getTypefaceStyle() {
        return typefaceStyle;
    }

    public boolean isUnderline() {
        return underline;
    }

    /**
     * Must run after setText, setTextSize, setLineSpacing, setCaseMode or setAlignment, since
     * those only store values that the layouts read here.
     */
    public TextSticker layoutText() {
        if (background instanceof GradientDrawable) {
            String sourceText = StickerTextUtils.applyCaseMode(caseMode, text);
            textPaint.setTextSize(textSize);
            fillPaint.setTextSize(textSize);
            strokePaint.setTextSize(textSize);
            shadowPaint.setTextSize(textSize);
            // Wraps at the widest line or 80% of the screen, whichever is smaller; a 900 px line
            // on a 1080 px screen wraps at min(900, 864) = 864.
            int width = Math.min((int) StickerTextUtils.measureMaxLineWidth(textPaint, sourceText), (int) (ScreenUtil.getScreenWidth(context) * 0.8f));
            spannableText = new SpannableString(sourceText);
            if (effect == 13) {
                StickerTextUtils.applyRainbowColors(spannableText);
            }
            // All four layouts share width, alignment and spacing so their glyphs line up when
            // stacked; only this one carries the rainbow spans.
            textLayout = new StaticLayout(spannableText, textPaint, width, alignment, lineSpacingMultiplier + lineSpacing / 100f, lineSpacingExtra, true);
            blurLayout = new StaticLayout(StickerTextUtils.createBlurredText(sourceText), fillPaint, width, alignment, lineSpacingMultiplier + lineSpacing / 100f, lineSpacingExtra, true);
            strokeLayout = new StaticLayout(sourceText, strokePaint, width, alignment, lineSpacingMultiplier + lineSpacing / 100f, lineSpacingExtra, true);
            shadowLayout = new StaticLayout(sourceText, shadowPaint, width, alignment, lineSpacingMultiplier + lineSpacing / 100f, lineSpacingExtra, true);
            int height = textLayout.getHeight();
            int layoutWidth = textLayout.getWidth();
            ((GradientDrawable) background).setSize(layoutWidth + backgroundPadding * 2, height + backgroundPadding * 2);
            setBackgroundPadding(background, backgroundPadding, backgroundPadding, backgroundPadding, backgroundPadding);
            return this;
        }
        // 否则，文字自适应背景
        int textAreaHeight = textBounds.height();
        int textAreaWidth = textBounds.width();

        CharSequence casedText = StickerTextUtils.applyCaseMode(caseMode, text);
        // Returns with the previous layouts when the text area has no size or the size is not
        // positive.
        if (casedText == null || casedText.length() < 0 || textAreaHeight <= 0 || textAreaWidth <= 0 || textSize <= 0) {
            return this;
        }

        float lastScaledTextSize = textSize;
        int lastHeight = measureTextHeight(casedText, textAreaWidth, lastScaledTextSize);

        // Shrinks by 2 px per pass, never below minTextSize, stopping at the first size that fits;
        // from 72 px with a fit at 64 the passes try 70, 68, 66 and 64.
        while (lastHeight > textAreaHeight && lastScaledTextSize > minTextSize) {
            float targetTextSize = Math.max(lastScaledTextSize - 2, minTextSize);
            int height = measureTextHeight(casedText, textAreaWidth, targetTextSize);
            if (height <= textAreaHeight) {
                lastHeight = height;
                lastScaledTextSize = targetTextSize;
                break;
            }
            lastHeight = height;
            lastScaledTextSize = targetTextSize;
        }

        // Text that is still too tall at the smallest size is cut to its visible lines and ends
        // with an ellipsis.
        if (lastScaledTextSize == minTextSize && lastHeight > textAreaHeight) {
            TextPaint textPaint = new TextPaint(this.textPaint);
            textPaint.setTextSize(lastScaledTextSize);
            StaticLayout staticLayout = new StaticLayout(casedText, textPaint, textAreaWidth, Layout.Alignment.ALIGN_NORMAL,
                    lineSpacingMultiplier + lineSpacing / 100f, lineSpacingExtra, false);
            if (staticLayout.getLineCount() > 0) {
                int lastLine = staticLayout.getLineForVertical(textAreaHeight) - 1;
                if (lastLine >= 0) {
                    int start = staticLayout.getLineStart(lastLine);
                    int end = staticLayout.getLineEnd(lastLine);
                    float lineWidth = staticLayout.getLineWidth(lastLine);
                    float ellipseWidth = textPaint.measureText("\u2026");
                    // Drops one character from the end per pass and remeasures until that line
                    // plus the ellipsis fits the width.
                    while (textAreaWidth < lineWidth + ellipseWidth) {
                        --end;
                        lineWidth = textPaint.measureText(casedText.subSequence(start, end + 1).toString());
                    }
                    // Replaces the stored text, so getText and createAttributes return the
                    // truncated string with its ellipsis.
                    setText(casedText.subSequence(0, end) + "\u2026");
                    casedText = StickerTextUtils.applyCaseMode(caseMode, text);
                }
            }
        }

        // The chosen size goes to all four paints so the layouts built below match the measured
        // height.
        textPaint.setTextSize(lastScaledTextSize);
        fillPaint.setTextSize(lastScaledTextSize);
        strokePaint.setTextSize(lastScaledTextSize);
        shadowPaint.setTextSize(lastScaledTextSize);

        spannableText = new SpannableString(casedText); // 彩虹

        if (effect == 13) {
            StickerTextUtils.applyRainbowColors(spannableText);
        }

        textLayout = new StaticLayout(spannableText, textPaint, textBounds.width(), alignment, lineSpacingMultiplier + lineSpacing / 100f, lineSpacingExtra, true);

        blurLayout = new StaticLayout(StickerTextUtils.createBlurredText(casedText), fillPaint, textBounds.width(), alignment, lineSpacingMultiplier + lineSpacing / 100f, lineSpacingExtra, true);

        // Built from the cased text without the rainbow or blur spans, so the stroke and shadow
        // draw as plain outlines and shadows.
        strokeLayout = new StaticLayout(StickerTextUtils.applyCaseMode(caseMode, text), strokePaint, textBounds.width(), alignment, lineSpacingMultiplier + lineSpacing / 100f, lineSpacingExtra, true);

        shadowLayout = new StaticLayout(StickerTextUtils.applyCaseMode(caseMode, text), shadowPaint, textBounds.width(), alignment, lineSpacingMultiplier + lineSpacing / 100f, lineSpacingExtra, true);
        return this;
    }

    /**
     * backgroundAlpha is a percentage, so 50 applies 0.5, which is alpha 127, to the color; a
     * GradientDrawable gets it as its fill, while other drawables are multiplied by it.
     */
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(StickerTextUtils.withAlpha(backgroundAlpha / 100f, color));
        } else {
            background.setColorFilter(StickerTextUtils.withAlpha(backgroundAlpha / 100f, color), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Recolors with the stored backgroundColor in the same way as setBackgroundColor.
     */
    public void setBackgroundAlpha(int backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(StickerTextUtils.withAlpha(backgroundAlpha / 100f, backgroundColor));
        } else {
            background.setColorFilter(StickerTextUtils.withAlpha(backgroundAlpha / 100f, backgroundColor), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Reads textLayout, so layoutText must already have run; only textPaint gets the shader, and
     * any other effect clears it.
     */
    public TextSticker setBitmapFill(Bitmap bitmap, int effect) {
        this.effect = effect;
        if (effect > 0 && effect < 5) {
            Matrix matrix = new Matrix();
            float scale;
            // Scales the bitmap to match the layout's shorter side, so a 600x200 layout with a 100
            // px tall bitmap gives a scale of 2.
            if (textLayout.getWidth() > textLayout.getHeight()) {
                scale = textLayout.getHeight() * 1f / bitmap.getHeight();
            } else {
                scale = textLayout.getWidth() * 1f / bitmap.getWidth();
            }
            matrix.setScale(scale, scale);
            // Effects 1–4 repeat the bitmap across the text.
            BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            bitmapShader.setLocalMatrix(matrix);
            textPaint.setShader(bitmapShader);
        } else if (4 < effect && effect < 13) {
            Matrix matrix = new Matrix();
            float scale;
            if (textLayout.getWidth() > textLayout.getHeight()) {
                scale = textLayout.getHeight() * 1f / bitmap.getHeight();
            } else {
                scale = textLayout.getWidth() * 1f / bitmap.getWidth();
            }
            matrix.setScale(scale, scale);
            // Effects 5–12 stretch the bitmap's edge pixels beyond its size instead of repeating
            // it.
            BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            bitmapShader.setLocalMatrix(matrix);
            textPaint.setShader(bitmapShader);
        } else {
            textPaint.setShader(null);
        }
        return this;
    }

    public TextSticker setBold(boolean bold) {
        textPaint.setFakeBoldText(bold);
        fillPaint.setFakeBoldText(bold);
        strokePaint.setFakeBoldText(bold);
        shadowPaint.setFakeBoldText(bold);
        return this;
    }

    public TextSticker setStrokeColor(int color) {
        this.strokeColor = color;
        strokePaint.setColor(color);
        return this;
    }

    public TextSticker setStrokeWidth(int width) {
        this.strokeWidth = width;
        // Maps the 0–100 value to pixels, so 50 gives a 4 px stroke; draw skips the stroke layout
        // while the stored value is 0.
        strokePaint.setStrokeWidth(width * 8 / 100f);
        return this;
    }

    /**
     * background is assigned first because getWidth and getHeight read its intrinsic size.
     * Arguments come in left, right, top, bottom order; a 300x150 background with 12, 12, 30, 30
     * gives textBounds (12, 30, 288, 120).
     */
    public TextSticker setBackgroundPadding(Drawable bg, int left, int right, int top, int bottom) {
        background = bg;
        drawableBounds.set(0, 0, getWidth(), getHeight());
        textBounds.set(left, top, getWidth() - right, getHeight() - bottom);
        return this;
    }

    public void setItalic(boolean italic) {
        // Negative skew slants glyphs to the right; isItalic reports true for any nonzero skew.
        float skewX = italic ? -0.25f : 0;
        textPaint.setTextSkewX(skewX);
        fillPaint.setTextSkewX(skewX);
        strokePaint.setTextSkewX(skewX);
        shadowPaint.setTextSkewX(skewX);
    }

    /**
     * The value is a percentage of the text size, so 10 gives 0.1 em; below Lollipop it is only
     * stored.
     */
    public TextSticker setLetterSpacing(int letterSpacing) {
        this.letterSpacing = letterSpacing;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textPaint.setLetterSpacing(letterSpacing / 100f);
            fillPaint.setLetterSpacing(this.letterSpacing / 100f);
            strokePaint.setLetterSpacing(this.letterSpacing / 100f);
            shadowPaint.setLetterSpacing(this.letterSpacing / 100f);
        }
        return this;
    }

    public TextSticker setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
        return this;
    }

    public TextSticker setTextSize(float textSize) {
        // Takes dp and stores the resulting pixel size, which layoutText later reapplies to every
        // paint.
        textPaint.setTextSize(DensityUtil.dpToPx(context, textSize));
        fillPaint.setTextSize(DensityUtil.dpToPx(context, textSize));
        strokePaint.setTextSize(DensityUtil.dpToPx(context, textSize));
        shadowPaint.setTextSize(DensityUtil.dpToPx(context, textSize));
        this.textSize = textPaint.getTextSize();
        return this;
    }

    @Override
    public int getHeight() {
        // Both dimensions come from the background's intrinsic size, which sets the sticker's
        // size.
        return background.getIntrinsicHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        // Turns on anti-aliasing and bitmap filtering for everything drawn on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Needs textLayout and shadowLayout, so layoutText must have run before the first draw.
        Matrix matrix = getMatrix();
        canvas.save();
        canvas.concat(matrix);
        if (background != null) {
            background.setBounds(drawableBounds);
            background.draw(canvas);
        }
        canvas.restore();
        canvas.save();
        canvas.concat(matrix);
        // With no horizontal padding the text is only centered vertically in the whole sticker;
        // otherwise it starts at textBounds' left and is centered in its height, so top 30, height
        // 90 and a 60 px layout give y = 30 + 45 - 30 = 45.
        if (textBounds.width() == getWidth()) {
            canvas.translate(0, getHeight() / 2 - textLayout.getHeight() / 2);
        } else {
            canvas.translate(textBounds.left, textBounds.top + textBounds.height() / 2 - textLayout.getHeight() / 2);
        }
        // Drawn back to front: shadow, then stroke, then blur, with the main text on top.
        shadowLayout.draw(canvas);
        if (strokeWidth != 0) {
            strokeLayout.draw(canvas);
        }
        if (effect == 14) {
            blurLayout.draw(canvas);
        }
        textLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * setType runs first and resets text color, alpha, background color and padding; the lines
     * after it overwrite those fields with the saved values.
     */
    public void applyAttributes(TextAttributes attributes) {
        text = attributes.getText();
        setType(attributes.getType());
        // Replaces the paints with copies of the saved ones, so the color and alpha that setType
        // just set are dropped in favor of the saved paint state.
        textPaint = new TextPaint(attributes.getTextPaint());
        fillPaint = new TextPaint(attributes.getFillPaint());
        strokePaint = new TextPaint(attributes.getStrokePaint());
        shadowPaint = new TextPaint(attributes.getShadowPaint());
        effect = attributes.getEffect();
        typefaceStyle = attributes.getTypefaceStyle();
        textColor = attributes.getTextColor();
        alpha = attributes.getAlpha();
        backgroundColor = attributes.getBackgroundColor();
        backgroundAlpha = attributes.getBackgroundAlpha();
        // The background that setType just built is recolored with the saved color and alpha.
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(StickerTextUtils.withAlpha(backgroundAlpha / 100f, backgroundColor));
        } else {
            background.setColorFilter(StickerTextUtils.withAlpha(backgroundAlpha / 100f, backgroundColor), PorterDuff.Mode.MULTIPLY);
        }
        strokeColor = attributes.getStrokeColor();
        strokeWidth = attributes.getStrokeWidth();
        shadowColor = attributes.getShadowColor();
        shadowAlpha = attributes.getShadowAlpha();
        shadowRadius = attributes.getShadowRadius();
        shadowOffset = attributes.getShadowOffset();
        letterSpacing = attributes.getLetterSpacing();
        lineSpacing = attributes.getLineSpacing();
        caseMode = attributes.getCaseMode();
        alignment = attributes.getAlignment();
        underline = attributes.isUnderline();
        // Rebuilds the layouts with the restored text, paints and spacing.
        layoutText();
    }

    /**
     * Each shadow setter rebuilds the whole shadow layer from all four shadow fields; a radius of
     * 100 gives a 3.1 blur and an offset of 100 gives 6 px.
     */
    public TextSticker setShadowColor(int color) {
        shadowColor = color;
        shadowPaint.setShadowLayer(0.1f + shadowRadius * 3f / 100, shadowOffset * 6f / 100, shadowOffset * 6f / 100, StickerTextUtils.withAlpha(shadowAlpha / 100f, color));
        return this;
    }

    public TextSticker setShadowAlpha(int alpha) {
        shadowAlpha = alpha;
        shadowPaint.setShadowLayer(0.1f + shadowRadius * 3f / 100, shadowOffset * 6f / 100, shadowOffset * 6f / 100, StickerTextUtils.withAlpha(alpha / 100f, shadowColor));
        return this;
    }

    public TextSticker setShadowOffset(int val) {
        shadowOffset = val;
        shadowPaint.setShadowLayer(0.1f + shadowRadius * 3f / 100, shadowOffset * 6f / 100, shadowOffset * 6f / 100, StickerTextUtils.withAlpha(shadowAlpha / 100f, shadowColor));
        return this;
    }

    public TextSticker setShadowRadius(int val) {
        shadowRadius = val;
        shadowPaint.setShadowLayer(0.1f + shadowRadius * 3f / 100, shadowOffset * 6f / 100, shadowOffset * 6f / 100, StickerTextUtils.withAlpha(shadowAlpha / 100f, shadowColor));
        return this;
    }

    /**
     * Replaces the background, resets padding, text color, alpha and background tint, so color
     * choices made earlier are lost.
     */
    public TextSticker setType(int type) {
        this.type = type;
        if (type == DrawableIds.text_bg_none) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.TRANSPARENT);
            drawable.setSize(DensityUtil.dp2px(context, 150), DensityUtil.dp2px(context, 50));
            background = drawable;
        } else {
            // mutate gives this sticker its own drawable state, so the color filter set below does
            // not tint other uses of the same resource.
            background = ContextCompat.getDrawable(context, type).mutate();
        }
        // Padding defaults to 12 dp on each side; the types below override some sides in dp to fit
        // their artwork.
        int left = DensityUtil.dp2px(context, 12);
        int right = left;
        int top = left;
        int bottom = left;
        if (this.type == DrawableIds.text_bg_none) {
            left = DensityUtil.dp2px(context, 4);
            right = left;
            top = left;
            bottom = left;
        } else if (this.type == DrawableIds.text_bg_1) {
            left = DensityUtil.dp2px(context, 18);
            top = DensityUtil.dp2px(context, 44);
            bottom = top;
        } else if (this.type == DrawableIds.text_bg_7) {
            left = DensityUtil.dp2px(context, 16);
            right = left;
            top = DensityUtil.dp2px(context, 32);
            bottom = top;
        } else if (this.type == DrawableIds.text_bg_8) {
            top = DensityUtil.dp2px(context, 48);
            bottom = DensityUtil.dp2px(context, 66);
        } else if (this.type == DrawableIds.text_bg_9) {
            top = DensityUtil.dp2px(context, 50);
            bottom = top;
        } else if (this.type == DrawableIds.text_bg_10) {
            left = DensityUtil.dp2px(context, 24);
            top = DensityUtil.dp2px(context, 56);
            bottom = top;
        } else if (this.type == DrawableIds.text_bg_11) {
            right = DensityUtil.dp2px(context, 20);
            top = DensityUtil.dp2px(context, 56);
            bottom = DensityUtil.dp2px(context, 64);
        } else if (this.type == DrawableIds.text_bg_12) {
            left = DensityUtil.dp2px(context, 16);
            right = DensityUtil.dp2px(context, 18);
            top = DensityUtil.dp2px(context, 44);
            bottom = top;
        } else if (this.type == DrawableIds.text_bg_13) {
            left = DensityUtil.dp2px(context, 32);
            right = left;
            top = DensityUtil.dp2px(context, 56);
            bottom = top;
        } else if (this.type == DrawableIds.text_bg_14) {
            top = DensityUtil.dp2px(context, 72);
            bottom = DensityUtil.dp2px(context, 54);
        } else if (this.type == DrawableIds.text_bg_2) {
            left = DensityUtil.dp2px(context, 20);
            right = left;
            top = DensityUtil.dp2px(context, 54);
            bottom = DensityUtil.dp2px(context, 41);
        } else if (this.type == DrawableIds.text_bg_3) {
            left = DensityUtil.dp2px(context, 28);
            right = DensityUtil.dp2px(context, 20);
            top = DensityUtil.dp2px(context, 48);
            bottom = top;
        } else if (this.type == DrawableIds.text_bg_4) {
            left = DensityUtil.dp2px(context, 16);
            right = left;
            top = DensityUtil.dp2px(context, 32);
            bottom = DensityUtil.dp2px(context, 56);
        } else if (this.type == DrawableIds.text_bg_5) {
            left = DensityUtil.dp2px(context, 24);
            right = left;
            top = DensityUtil.dp2px(context, 50);
            bottom = DensityUtil.dp2px(context, 48);
        } else if (this.type == DrawableIds.text_bg_6) {
            top = DensityUtil.dp2px(context, 60);
            bottom = top;
        }

        // These backgrounds use the sticker_text_color text color; all others use white.
        if (this.type == DrawableIds.text_bg_1 || this.type == DrawableIds.text_bg_7 || this.type == DrawableIds.text_bg_8 || this.type == DrawableIds.text_bg_9 || this.type == DrawableIds.text_bg_11 || this.type == DrawableIds.text_bg_12 || this.type == DrawableIds.text_bg_13) {
            textColor = context.getResources().getColor(ColorIds.sticker_text_color);
        } else {
            textColor = Color.WHITE;
        }
        alpha = 100;
        setTextColor(textColor);
        setAlpha(alpha);
        backgroundColor = Color.WHITE;
        // Tinting a GradientDrawable sets its fill, so alpha 0 keeps it transparent. Other
        // drawables are multiplied by white at full alpha, which leaves their colors as they are.
        if (background instanceof GradientDrawable) {
            backgroundAlpha = 0;
            ((GradientDrawable) background).setColor(StickerTextUtils.withAlpha(backgroundAlpha / 100f, backgroundColor));
        } else {
            backgroundAlpha = 100;
            background.setColorFilter(StickerTextUtils.withAlpha(backgroundAlpha / 100f, backgroundColor), PorterDuff.Mode.MULTIPLY);
        }
        setBackgroundPadding(background, left, right, top, bottom);
        return this;
    }

    /**
     * Only stores the text; the layouts update on the next layoutText.
     */
    public TextSticker setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * Sets only the main text paint; a shader set by setBitmapFill paints that text instead of
     * this color.
     */
    public TextSticker setTextColor(int textColor) {
        this.textColor = textColor;
        textPaint.setColor(this.textColor);
        return this;
    }

    public TextSticker setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    public TextSticker setAlpha(int alpha) {
        this.alpha = alpha;
        // Converts the 0–100 value to 0–255 with integer math, so 50 gives 127.
        textPaint.setAlpha(this.alpha * 255 / 100);
        fillPaint.setAlpha(this.alpha * 255 / 100);
        strokePaint.setAlpha(this.alpha * 255 / 100);
        shadowPaint.setAlpha(this.alpha * 255 / 100);
        return this;
    }

    /**
     * Only stored; layoutText applies it to a copy, so the stored text keeps its original case.
     */
    public TextSticker setCaseMode(int caseMode) {
        this.caseMode = caseMode;
        return this;
    }

    /**
     * The style number is only stored for createAttributes and is not applied to the paints.
     */
    public TextSticker setTypeface(Typeface typeface, int typefaceStyle) {
        this.typefaceStyle = typefaceStyle;
        textPaint.setTypeface(typeface);
        fillPaint.setTypeface(typeface);
        strokePaint.setTypeface(typeface);
        shadowPaint.setTypeface(typeface);
        return this;
    }

    public TextSticker setUnderline(boolean underline) {
        this.underline = underline;
        textPaint.setUnderlineText(this.underline);
        fillPaint.setUnderlineText(this.underline);
        strokePaint.setUnderlineText(this.underline);
        shadowPaint.setUnderlineText(this.underline);
        return this;
    }

    @Override
    public int getWidth() {
        return background.getIntrinsicWidth();
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public int getEffect() {
        return effect;
    }

    public int getStrokeColor() {
        return strokeColor;
    }
}
