/*
 * Holds one grid dot's centre, its row-major index and a selection state taken from the three
 * constants below.
 */
package com.prisario.gallery.view.lock;

public class Cell {
    float x;
    public float y;
    public int index;
    public int state = STATE_UNSELECTED;

    public static final int STATE_UNSELECTED = 0;
    public static final int STATE_SELECTED = 1;
    public static final int STATE_ERROR = 2;

    Cell(float x, float y, int index) {
        this.x = x;
        this.y = y;
        this.index = index;
    }
}
