/*
 * Lets the user pick a solid background color for the collage from a horizontal list, with cancel
 * and confirm buttons. open shows the panel, takes a snapshot of the layout's background object,
 * path and blur progress, and then marks and scrolls to the entry whose color equals the snapshot.
 * Tapping an entry writes its color straight into the layout, so the change shows at once. Confirm
 * replaces the snapshot with the current background object. apply restores the snapshot only when
 * it differs by reference from the current object, so a cancelled choice is rolled back and a
 * confirmed one is kept.
 */
package app.collage.panel;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.photo.editor.common.callback.PanelCallback;
import app.res.ids.ArrayIds;
import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;

import collage.decoration.SpacingDecoration;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.prisario.photoeditor.myview.recycler.CenterLayoutManager;
import com.lb.library.DensityUtil;

import java.util.List;

public class BackgroundPanel implements View.OnClickListener, PanelCallback {

    private JigsawModelLayout collageLayout;
    private CollageBackgroundPanel controller;
    private View panelView;
    private RecyclerView colorList;
    private GridCollageActivity activity;
    private int[] colors;
    private FrameLayout mFlContent;
    private CenterLayoutManager layoutManager;
    /**
     * Index into colors of the marked entry, or -1 when no entry matches; every row's
     * updateSelection compares its position against it.
     */
    private int selectedColorIndex;
    // Backup for cancel
    private Object savedColor;
    private String savedTag;
    private int savedAlpha;

    public BackgroundPanel(GridCollageActivity activity, JigsawModelLayout collageLayout, CollageBackgroundPanel controller) {
        this.activity = activity;
        this.collageLayout = collageLayout;
        this.controller = controller;
        mFlContent = (FrameLayout) activity.findViewById(ResourceIds.collage_container);
        panelView = activity.getLayoutInflater().inflate(LayoutIds.background_panel, null);
        // Returning true consumes every touch on the panel, so touches do not fall through to
        // views underneath it.
        panelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        panelView.findViewById(ResourceIds.cancel_button).setOnClickListener(this);
        panelView.findViewById(ResourceIds.confirm_button).setOnClickListener(this);
        colorList = (RecyclerView) panelView.findViewById(ResourceIds.color_recycler);
        colors = activity.getResources().getIntArray(ArrayIds.background_colors);

        int space = DensityUtil.dp2px(activity, 16.0f);
        colorList.setHasFixedSize(true);
        colorList.addItemDecoration(new SpacingDecoration(0, true, false, space, space));
        layoutManager = new CenterLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        colorList.setLayoutManager(layoutManager);
        colorAdapter = new ColorAdapter();
        colorList.setAdapter(colorAdapter);
    }


    @Override
    public void apply() {
        // 如果有新的修改，恢复
        if (savedColor != collageLayout.getBackgroundObject()) {
            collageLayout.setBackgroundObject(savedColor);
            collageLayout.setBackgroundPath(savedTag);
            collageLayout.setBlurProgress(savedAlpha);
        }
        // Runs whether or not anything was restored.
        controller.updateForeground();
    }

    public void open(PanelContainer container) {
        container.show(this, panelView);

        // The snapshot is retaken on each open, so cancel returns to the state at the latest open
        // rather than the first one.
        savedColor = collageLayout.getBackgroundObject();
        savedTag = collageLayout.getBackgroundPath();
        savedAlpha = collageLayout.getBlurProgress();

        selectedColorIndex = -1;
        // Only an Integer background can match a list entry; any other background object leaves
        // selectedColorIndex at -1. The loop does not stop at a match, so if a color appears twice
        // the later index is marked.
        if (savedColor instanceof Integer) {
            for (int i = 0; i < colors.length; i++) {
                if ((Integer) savedColor == colors[i]) {
                    selectedColorIndex = i;
                }
            }
        }
        // The payload rebind toggles only the check icons and leaves each row's background as it
        // is.
        colorAdapter.refreshSelection();

        // Posted so that the scroll runs after the list has been laid out; when no color matched,
        // the list stays where it is.
        colorList.post(new Runnable() {
            public void run() {
                if (selectedColorIndex != -1) {
                    layoutManager.smoothScrollToPosition(colorList, new RecyclerView.State(), selectedColorIndex);
                }
            }
        });
    }

    public void onClick(View view) {
        int id = view.getId();
        // Cancel does nothing extra, so apply's comparison still sees the snapshot taken in open.
        if (id == ResourceIds.cancel_button) {

        } else if (id == ResourceIds.confirm_button) {
            // Making the snapshot the current object means apply's reference check finds no
            // difference and keeps the new color.
            savedColor = collageLayout.getBackgroundObject();
        } else {
            // Clicks from any other view do not close the panel.
            return;
        }
        activity.onBackPressed();
    }

    /**
     * 颜色
     */
    private ColorAdapter colorAdapter;

    private class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {

        private ColorAdapter() {
        }

        public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColorViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.background_color_item, parent, false));
        }

        public void onBindViewHolder(ColorViewHolder colorViewHolder, int position) {
            colorViewHolder.bindColor(position);
        }

        /**
         * A payload call such as refreshSelection's "check" only toggles the check icon; a call
         * with no payloads falls through to the full bind.
         */
        public void onBindViewHolder(ColorViewHolder colorViewHolder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(colorViewHolder, position, payloads);
            } else {
                colorViewHolder.updateSelection(position);
            }
        }

        public int getItemCount() {
            return colors.length;
        }

        private void refreshSelection() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    private class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mIvCheck;

        public ColorViewHolder(View itemView) {
            super(itemView);
            mIvCheck = (ImageView) itemView.findViewById(ResourceIds.check_icon);
            itemView.setOnClickListener(this);
        }

        public void bindColor(int position) {
            final View view = itemView;
            // Entry 0 shows a drawable as its background instead of its raw color value.
            if (position == 0) {
                view.setBackgroundResource(DrawableIds.first_color_item_background);
            } else {
                view.setBackgroundColor(colors[position]);
            }
            updateSelection(position);
        }

        public void updateSelection(int position) {
            boolean checked = selectedColorIndex == position;
            // 显示或隐藏
            mIvCheck.setVisibility(checked ? View.VISIBLE : View.GONE);
        }

        public void onClick(View view) {
            // NO_POSITION is returned while the row is being removed or the adapter is updating,
            // and such taps are ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            // The path is cleared and the blur progress is set to 125 before the color is applied;
            // apply can restore the old values from the snapshot.
            collageLayout.setBackgroundPath("");
            collageLayout.setBlurProgress(125);

            collageLayout.setBackgroundColor(colors[position]);
            // 设置前景遮罩
            if (position == 0) {
                mFlContent.setForeground(activity.getResources().getDrawable(DrawableIds.first_color_foreground));
            } else if (mFlContent.getForeground() != null) {
                mFlContent.setForeground(null);
            }

            // Only the index is stored here; savedColor changes only when confirm is pressed.
            selectedColorIndex = position;
            colorAdapter.refreshSelection();
        }
    }
}
