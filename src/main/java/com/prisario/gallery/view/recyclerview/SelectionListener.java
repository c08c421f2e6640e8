package com.prisario.gallery.view.recyclerview;

/**
 * Gives the title of the group that the row at an adapter position belongs to; GroupItemDecoration
 * draws it as the sticky header.
 */
public interface SelectionListener {
    String getGroupHeaderTitle(int position);
}
