package com.prisario.gallery.view.recyclerview;

import collage.decoration.SpacingDecoration;

/**
 * Grid spacing: every cell gets the same px on all four sides.
 */
public class GridSpacingDecoration extends SpacingDecoration {
    public GridSpacingDecoration(int space) {
        super(space, true, true);
    }
}
