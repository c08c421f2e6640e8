/*
 * Builds a panel of aspect-ratio buttons for the collage screen and resizes the collage when one
 * is tapped. The constructor inflates the panel, labels each button, registers this object as its
 * click listener and highlights the square entry. onClick maps the clicked view's id to a
 * width-to-height ratio. applyRatio fits that ratio into the preview area's current size and
 * passes the pixel size to the activity, and updateSelection moves the highlight to the clicked
 * button. showIn attaches the panel to a parent once, and bringToFront raises it there afterwards.
 */
package app.collage.panel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.res.ids.ColorIds;
import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;

import com.prisario.photoeditor.activity.GridCollageActivity;

public class AspectRatioPanel implements View.OnClickListener {
    private GridCollageActivity activity;
    private View previewArea;
    private View frameView;
    private View panelView;

    private ViewGroup selectedView;

    public AspectRatioPanel(GridCollageActivity activity) {
        this.activity = activity;
        previewArea = activity.findViewById(ResourceIds.PREVIEW_AREA);
        frameView = activity.findViewById(ResourceIds.FRAME_VIEW);
        panelView = activity.getLayoutInflater().inflate(LayoutIds.PANEL_ASPECT_RATIO, null);

        // This local hides the field of the same name; the updateSelection call at the end of the
        // constructor assigns the field.
        LinearLayout selectedView = (LinearLayout) panelView.findViewById(ResourceIds.RATIO_IG_SQUARE);
        setupItem(selectedView, DrawableIds.ICON_IG_SQUARE, "IG 1:1");
        setupItem((LinearLayout) panelView.findViewById(ResourceIds.RATIO_IG_PORTRAIT), DrawableIds.ICON_IG_PORTRAIT, "IG 4:5");
        setupItem((LinearLayout) panelView.findViewById(ResourceIds.RATIO_INS_STORY), DrawableIds.ICON_INS_STORY, "Ins Story");
        setupItem((LinearLayout) panelView.findViewById(ResourceIds.RATIO_MOVIE), DrawableIds.ICON_MOVIE, "Movie");

        setupItem((LinearLayout) panelView.findViewById(ResourceIds.RATIO_5_4), DrawableIds.ICON_RATIO_5_4, "5:4");
        setupItem((LinearLayout) panelView.findViewById(ResourceIds.RATIO_3_4), DrawableIds.ICON_RATIO_3_4, "3:4");
        setupItem((LinearLayout) panelView.findViewById(ResourceIds.RATIO_4_3), DrawableIds.ICON_RATIO_4_3, "4:3");
        setupItem((LinearLayout) panelView.findViewById(ResourceIds.RATIO_POST_A), DrawableIds.ICON_POST_A, "Post");
        setupItem((LinearLayout) panelView.findViewById(ResourceIds.RATIO_COVER_A), DrawableIds.ICON_COVER_A, "Cover");
        setupItem((LinearLayout) panelView.findViewById(ResourceIds.RATIO_POST_B), DrawableIds.ICON_POST_B, "Post");

        setupItem((LinearLayout) panelView.findViewById(ResourceIds.RATIO_3_2), DrawableIds.ICON_RATIO_3_2, "3:2");
        setupItem((LinearLayout) panelView.findViewById(ResourceIds.RATIO_2_3), DrawableIds.ICON_RATIO_2_3, "2:3");
        setupItem((LinearLayout) panelView.findViewById(ResourceIds.RATIO_9_16), DrawableIds.ICON_RATIO_9_16, "9:16");
        setupItem((LinearLayout) panelView.findViewById(ResourceIds.RATIO_16_9), DrawableIds.ICON_RATIO_16_9, "16:9");
        setupItem((LinearLayout) panelView.findViewById(ResourceIds.RATIO_1_2), DrawableIds.ICON_RATIO_1_2, "1:2");
        setupItem((LinearLayout) panelView.findViewById(ResourceIds.RATIO_COVER_B), DrawableIds.ICON_COVER_B, "Cover");
        setupItem((LinearLayout) panelView.findViewById(ResourceIds.RATIO_POST_C), DrawableIds.ICON_POST_C, "Post");
        setupItem((LinearLayout) panelView.findViewById(ResourceIds.RATIO_HEADER), DrawableIds.ICON_HEADER, "Header");
        setupItem((LinearLayout) panelView.findViewById(ResourceIds.RATIO_A4), DrawableIds.ICON_A4, "A4");
        setupItem((LinearLayout) panelView.findViewById(ResourceIds.RATIO_A5), DrawableIds.ICON_A5, "A5");
        // A null old view means nothing is greyed out; the square button starts highlighted,
        // though no ratio is applied to the collage here.
        updateSelection(null, selectedView);
    }

    /**
     * Turns a width/height ratio into a pixel size that fills the preview area along one axis,
     * then asks the activity to resize the collage to it.
     */
    private void applyRatio(float ratio) {
        float areaRatio = (float)previewArea.getWidth() / previewArea.getHeight();
        float frameRatio = (float)frameView.getWidth() / frameView.getHeight();
        // Exact float comparison with the frame's current shape; when they match, no resize call
        // is made.
        if (ratio == frameRatio)
            return;
        // Fit the requested ratio inside the preview area, rounding to the nearest pixel
        int width, height;
        // Example with a 1000x800 preview (areaRatio 1.25): ratio 2.0 is wider, so width is 1000
        // and height is (int)(500 + 0.5) = 500; ratio 0.5 is narrower, so height is 800 and width
        // is (int)(400 + 0.5) = 400.
        if (ratio > areaRatio) {
            width = previewArea.getWidth();
            height = (int)(previewArea.getWidth() / ratio + 0.5F);
        } else {
            height = previewArea.getHeight();
            width = (int)(previewArea.getHeight() * ratio + 0.5F);
        }
        activity.resizeCollage(width, height, false);
    }

    /**
     * Expects each item layout to hold an AppCompatImageView at child 0 and a TextView at child 1,
     * the same order updateSelection relies on.
     */
    private void setupItem(LinearLayout itemView, int icon , String text) {
        ((AppCompatImageView) itemView.getChildAt(0)).setImageResource(icon);
        ((TextView) itemView.getChildAt(1)).setText(text);
        itemView.setOnClickListener(this);
    }

    /**
     * Greys out oldView with a fixed colour and tints newView with the SELECTED colour; either may
     * be null, and the field always ends up equal to newView.
     */
    private void updateSelection(ViewGroup oldView, ViewGroup newView) {
        if (oldView != null) {
            ((AppCompatImageView) oldView.getChildAt(0)).setColorFilter(0xFF646464);
            ((TextView) oldView.getChildAt(1)).setTextColor(0xFF646464);
        }
        if (newView != null) {
            int color = activity.getResources().getColor(ColorIds.SELECTED);
            ((AppCompatImageView) newView.getChildAt(0)).setColorFilter(color);
            ((TextView) newView.getChildAt(1)).setTextColor(color);
        }
        selectedView = newView;
    }

    public void showIn(FrameLayout parent) {
        // addView rejects a view that already has a parent, so this is for the first display;
        // later appearances go through bringToFront.
        parent.addView(panelView);
    }

    public void bringToFront(FrameLayout parent) {
        // Only reorders children, so showIn must already have added the panel to this parent.
        parent.bringChildToFront(panelView);
    }

    @Override
    public void onClick(View v) {
        // Ratios are width divided by height, as applyRatio uses them: above 1 gives a landscape
        // frame, below 1 a portrait one.
        int id = v.getId();
        float ratio;
        if (id == ResourceIds.RATIO_IG_SQUARE) {
            ratio = 1.0F;
        } else if (id == ResourceIds.RATIO_IG_PORTRAIT) {
            ratio = 0.8F;
        } else if (id == ResourceIds.RATIO_INS_STORY) {
            ratio = 0.56296295F;
        } else if (id == ResourceIds.RATIO_MOVIE) {
            ratio = 2.3529413F;
        } else if (id == ResourceIds.RATIO_5_4) {
            ratio = 1.25F;
        } else if (id == ResourceIds.RATIO_3_4) {
            ratio = 0.75F;
        } else if (id == ResourceIds.RATIO_4_3 ||
                id == ResourceIds.RATIO_POST_A) {
            // Two buttons share this value, and RATIO_POST_B and RATIO_2_3 below also share one,
            // so different labels can produce the same frame.
            ratio =  1.3333334F;
        } else if (id == ResourceIds.RATIO_COVER_A) {
            ratio =  2.6470587F;
        } else if (id == ResourceIds.RATIO_POST_B) {
            ratio =  0.6666667F;
        } else if (id == ResourceIds.RATIO_3_2) {
            ratio =  1.5F;
        } else if (id == ResourceIds.RATIO_2_3) {
            ratio =  0.6666667F;
        } else if (id == ResourceIds.RATIO_9_16) {
            ratio =  0.5625F;
        } else if (id == ResourceIds.RATIO_16_9) {
            ratio =  1.7777778F;
        } else if (id == ResourceIds.RATIO_1_2) {
            ratio =  0.5F;
        } else if (id == ResourceIds.RATIO_COVER_B) {
            ratio =  1.7763158F;
        } else if (id == ResourceIds.RATIO_POST_C) {
            ratio =  2.0F;
        } else if (id == ResourceIds.RATIO_HEADER) {
            ratio =  3.0F;
        } else if (id == ResourceIds.RATIO_A4) {
            ratio =  0.7070707F;
        } else if (id == ResourceIds.RATIO_A5) {
            ratio =  0.7047619F;
        } else {
            // A clicked view whose id matches none of the ratio buttons only moves the highlight
            // and leaves the collage size alone.
            updateSelection(selectedView, (ViewGroup) v);
            return;
        }

        applyRatio(ratio);
        // Runs after applyRatio, so the highlight moves even when applyRatio returned early
        // because the frame already had that shape.
        updateSelection(selectedView, (ViewGroup) v);
    }
}
