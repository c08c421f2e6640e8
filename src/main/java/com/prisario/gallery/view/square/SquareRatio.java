package com.prisario.gallery.view.square;

/**
 * Shape for SquareFrameLayout: which side keeps its measured size (WIDTH or HEIGHT) and the
 * width / height ratio that gives the other side.
 */
public class SquareRatio {
    public static final int WIDTH = 0;
    public static final int HEIGHT = 1;

    public final int baseSide;
    public final float ratio;

    private SquareRatio(int baseSide, float ratio) {
        this.baseSide = baseSide;
        this.ratio = ratio;
    }

    public static SquareRatio create(int baseSide, float ratio) {
        return new SquareRatio(baseSide, ratio);
    }
}
