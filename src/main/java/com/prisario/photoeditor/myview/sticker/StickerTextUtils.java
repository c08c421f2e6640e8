/*
 * Static helpers for text stickers: packing a 0–1 opacity into a color, applying a case mode,
 * measuring the widest line, and wrapping text in blur or per-character color spans. They share no
 * state except a table of eight colors that the rainbow helper cycles through.
 */
package com.prisario.photoeditor.myview.sticker;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.MaskFilterSpan;

public class StickerTextUtils {
    /**
     * Cycled by character index in applyRainbowColors.
     */
    private static int[] rainbowColors = new int[]{
            -8696341,
            -13771400,
            -42939,
            -5996809,
            -6400,
            -1554853,
            -13910559,
            -31476
    };

    /**
     * Keeps the RGB bits of baseColor and replaces its alpha with alpha times 255, clamped to
     * 0–255; for example 0.5 gives (int)127.5 = 127, so 0xFF336699 becomes 0x7F336699.
     */
    public static int withAlpha(float alpha, int baseColor) {
        int r = 255 & baseColor >> 16;
        int g = 255 & baseColor >> 8;
        int b = baseColor & 255;
        int a = (int) (alpha * 255.0f);
        a = Math.min(255, Math.max(0, a));
        return a << 24 | r << 16 | g << 8 | b;
    }

    /**
     * Mode 0 keeps the text, 1 upper-cases it, 2 lower-cases it, and 3 capitalizes it by shifting
     * only ASCII letters by 32, so "hELLO wORLD" becomes "Hello world"; any other mode returns an
     * empty string.
     */
    public static String applyCaseMode(int caseMode, String text) {
        switch (caseMode) {
            case 0:
                // 无变化
                break;
            case 1:
                text = text.toUpperCase();
                break;
            case 2:
                text = text.toLowerCase();
                break;
            case 3:
                char[] chars = text.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    if (i == 0) {
                        if (chars[i] >= 'a' && chars[i] <= 'z') {
                            chars[i] -= 32;
                        }
                    } else {
                        if (chars[i] >= 'A' && chars[i] <= 'Z') {
                            chars[i] += 32;
                        }
                    }
                }
                text = String.valueOf(chars);
                break;
            default:
                text = "";
                break;
        }
        return text;
    }

    public static float measureMaxLineWidth(Paint paint, String text) {
        // split drops trailing empty lines, and an empty text yields one empty line, so the result
        // is 0.
        String[] lines = text.split("\n");  // 按行拆分文本
        float maxLineWidth = 0;
        for (String line : lines) {
            float lineWidth = paint.measureText(line);
            if (lineWidth > maxLineWidth) {
                maxLineWidth = lineWidth;
            }
        }
        return maxLineWidth;
    }

    public static SpannableString createBlurredText(CharSequence text) {
        SpannableString spannableString = new SpannableString(text);
        BlurMaskFilter blurMask = new BlurMaskFilter(5f, BlurMaskFilter.Blur.OUTER);
        spannableString.setSpan(new MaskFilterSpan(blurMask), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * Each character gets its own span, taken by index modulo the table length, so the ninth
     * character (i = 8) takes the first color again.
     */
    public static void applyRainbowColors(SpannableString spannable) {
        for (int i = 0; i < spannable.length(); i++) {
            int color = rainbowColors[i % rainbowColors.length];
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            spannable.setSpan(span, i, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }
}
