/*
 * A SpacingDecoration whose first adapter item gets edgeOffset as its left inset, replacing the
 * left value the base class computed.
 */
package collage.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EdgeSpacingDecoration extends SpacingDecoration {
    private int edgeOffset;

    public EdgeSpacingDecoration(int space, boolean includeHorizontalEdge, boolean includeVerticalEdge, int startOffset, int endOffset, int edgeOffset) {
        super(space, includeHorizontalEdge, includeVerticalEdge, startOffset, endOffset);
        this.edgeOffset = edgeOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Checks the adapter position while the base class uses the layout position, and assigns
        // rather than adds, so spacing and startOffset are dropped on that side.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = edgeOffset;
        }
    }
}
