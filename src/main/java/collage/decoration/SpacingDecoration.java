/*
 * Adds equal padding around RecyclerView items on the chosen axes, with extra room before the
 * first item and after the last.
 */
package collage.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private boolean horizontal;
    private boolean vertical;
    /**
     * Extra inset for position 0 and for the last position; both stay 0 when built with the
     * three-argument constructor.
     */
    private int firstExtra;
    private int lastExtra;

    public SpacingDecoration(int space, boolean includeHorizontalEdge, boolean includeVerticalEdge) {
        spacing = space;
        horizontal = includeHorizontalEdge;
        vertical = includeVerticalEdge;
    }

    public SpacingDecoration(int space, boolean includeHorizontalEdge, boolean includeVerticalEdge,
                             int startOffset, int offset) {
        spacing = space;
        horizontal = includeHorizontalEdge;
        vertical = includeVerticalEdge;
        firstExtra = startOffset;
        this.lastExtra = offset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Gone items keep the zero offsets set by the base call.
        if (view.getVisibility() == View.GONE) return;

        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        int count = parent.getAdapter().getItemCount();

        // Example, horizontal with spacing 6, firstExtra 10 and lastExtra 4: the first item gets
        // left 16 and right 6, middle items 6 and 6, the last item 6 and 10, so neighbours sit 12
        // apart. A list of one item gets both extras.
        if (horizontal) {
            outRect.left = spacing;
            outRect.right = spacing;
            if (position == 0) {
                outRect.left += firstExtra;
            }
            if (position == count - 1) {
                outRect.right += lastExtra;
            }
        }
        if (vertical) {
            outRect.top = spacing;
            outRect.bottom = spacing;
            if (position == 0) {
                outRect.top += firstExtra;
            }
            if (position == count - 1) {
                outRect.bottom += lastExtra;
            }
        }
    }
}
