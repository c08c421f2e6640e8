/*
 * Plain holder of a text sticker's style: the text, four TextPaint objects and integer settings
 * for colour, alpha, stroke, shadow, spacing and case, plus an alignment and an underline flag.
 * Every setter stores its argument as given and every getter returns it, with no checks,
 * conversion or defaults, so the meaning and range of each number come from the code that fills
 * and reads the object.
 */
package app.editor.core.model.sticker.text;

import android.text.Layout;
import android.text.TextPaint;

/**
 * The style of a text sticker at one moment, as TextSticker.createAttributes() takes it and
 * applyAttributes() puts it back.
 */
public class TextAttributes {
    /**
     * Null until setText is called; the int fields start at 0 and underline at false.
     */
    private String text;
    private int type;
    /**
     * The four paints are kept as the objects passed in, not copies, so later changes to a paint
     * show through this object too.
     */
    private TextPaint textPaint;
    private TextPaint fillPaint;
    private TextPaint strokePaint;
    private TextPaint shadowPaint;
    private int effect;
    private int typefaceStyle;
    private int textColor;
    /**
     * Kept apart from textColor; nothing here merges the two.
     */
    private int alpha;
    private int backgroundColor;
    /**
     * Likewise kept apart from backgroundColor.
     */
    private int backgroundAlpha;
    private int strokeColor;
    private int strokeWidth;
    private int shadowColor;
    /**
     * Likewise kept apart from shadowColor.
     */
    private int shadowAlpha;
    private int shadowRadius;
    private int shadowOffset;
    /**
     * Spacing values are plain ints here; no scaling to pixels or float spacing is done in this
     * class.
     */
    private int letterSpacing;
    private int lineSpacing;
    private int caseMode;
    /**
     * Null until setAlignment is called, and null may be set.
     */
    private Layout.Alignment alignment;
    private boolean underline;

    public String getText() {
        return text;
    }

    /**
     * Null and empty strings are both stored as they are.
     */
    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public TextPaint getTextPaint() {
        return textPaint;
    }

    /**
     * Stores the caller's object itself; anything else holding that paint shares it with this
     * snapshot.
     */
    public void setTextPaint(TextPaint textPaint) {
        this.textPaint = textPaint;
    }

    public TextPaint getFillPaint() {
        return fillPaint;
    }

    public void setFillPaint(TextPaint fillPaint) {
        this.fillPaint = fillPaint;
    }

    public TextPaint getStrokePaint() {
        return strokePaint;
    }

    public void setStrokePaint(TextPaint strokePaint) {
        this.strokePaint = strokePaint;
    }

    public TextPaint getShadowPaint() {
        return shadowPaint;
    }

    public void setShadowPaint(TextPaint shadowPaint) {
        this.shadowPaint = shadowPaint;
    }

    public int getEffect() {
        return effect;
    }

    public void setEffect(int effect) {
        this.effect = effect;
    }

    public int getTypefaceStyle() {
        return typefaceStyle;
    }

    public void setTypefaceStyle(int typefaceStyle) {
        this.typefaceStyle = typefaceStyle;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Holds the colour int as given; its alpha bits are not combined with backgroundAlpha here.
     */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public void setBackgroundAlpha(int backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Any int is accepted, including zero and negative widths.
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getShadowAlpha() {
        return shadowAlpha;
    }

    public void setShadowAlpha(int shadowAlpha) {
        this.shadowAlpha = shadowAlpha;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public int getShadowOffset() {
        return shadowOffset;
    }

    public void setShadowOffset(int shadowOffset) {
        this.shadowOffset = shadowOffset;
    }

    public int getLetterSpacing() {
        return letterSpacing;
    }

    public void setLetterSpacing(int letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public int getCaseMode() {
        return caseMode;
    }

    /**
     * Any int is stored; no check against a set of modes is made here.
     */
    public void setCaseMode(int caseMode) {
        this.caseMode = caseMode;
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }
}
