/*
 * Lists frame styles for the currently selected text sticker in a five-column grid. Each cell gets
 * a rounded background whose color cycles through four colors, plus an icon, and the cell whose
 * type equals selectedIndex gets a selected foreground. Tapping a cell sets the sticker's type and
 * re-lays its text through applyWithHistory, which may record an undo snapshot. It then asks the
 * parent panel to refresh and updates the check marks with a payload rebind. refreshSelection
 * copies the sticker's current type into selectedIndex when the page is built and whenever refresh
 * is called.
 */
package app.editor.sticker.panel;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ids.ColorIds;
import app.res.ids.DimenIds;
import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;
import app.editor.history.CommandHistory;
import app.editor.history.EditSnapshot;
import collage.decoration.SpacingDecoration;
import app.panel.GridCollageToolPanel;
import app.panel.SlidePanel;
import app.panel.StickerEditPanel;
import app.util.ItemIdLists;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.myview.sticker.StickerView;
import com.prisario.photoeditor.myview.sticker.TextSticker;
import com.lb.library.DensityUtil;

import java.util.List;

public class FramePage extends BasePage {
    private SlidePanel parent;
    /**
     * Holds a frame type value from the adapter's types array, not a list position; cells compare
     * it with their frameIndex.
     */
    private int selectedIndex;
    private StickerView stickerView;
    private FrameAdapter adapter;
    private boolean recordHistory;

    public FramePage(BaseActivity activity, SlidePanel parent, StickerView stickerView, boolean recordHistory) {
        super(activity);
        this.parent = parent;
        this.stickerView = stickerView;
        this.recordHistory = recordHistory;
        initView();
        // Runs after initView because refreshSelection calls the adapter.
        refreshSelection();
    }

    private void refreshSelection() {
        // With no current text sticker, the previous selection is left unchanged.
        if (stickerView.getCurrentTextSticker() != null) {
            selectedIndex = stickerView.getCurrentTextSticker().getType();
            adapter.refreshChecks();
        }
    }

    private void initView() {
        view = activity.getLayoutInflater().inflate(LayoutIds.frame_page, null);
        RecyclerView recyclerView = view.findViewById(ResourceIds.frame_list);
        int space = activity.getResources().getDimensionPixelSize(DimenIds.frame_item_space);
        recyclerView.addItemDecoration(new SpacingDecoration(space, true, true));
        recyclerView.setLayoutManager(new GridLayoutManager(activity,5));
        recyclerView.setAdapter(adapter = new FrameAdapter());
    }

    @Override
    public void attach(ViewGroup group) {
        super.attach(group);
    }

    @Override
    public void detach() {
        super.detach();
    }

    @Override
    public View getView() {
        return super.getView();
    }

    public void refresh() {
        refreshSelection();
    }

    private class FrameAdapter extends RecyclerView.Adapter<FrameHolder> {
        /**
         * types and icons are read at the same position; the item count comes from types, so icons
         * must be at least as long.
         */
        private final int[] types = ItemIdLists.getStickerIds();
        private final int[] icons = ItemIdLists.getTextIds();

        @Override
        public int getItemCount() {
            return types.length;
        }

        @Override
        public void onBindViewHolder(FrameHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(FrameHolder holder, int position, List<Object> payloads) {
            // An empty payload means a full bind; the "check" payload sent by refreshChecks only
            // updates the foreground, so colors and icons are not reloaded.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection();
            }
        }

        @Override
        public FrameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FrameHolder(LayoutInflater.from(activity).inflate(LayoutIds.frame_item, parent, false));
        }

        private void refreshChecks() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    private class FrameHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView image;
        private int frameIndex;
        private final GradientDrawable background;

        public FrameHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(ResourceIds.frame_image);
            itemView.setOnClickListener(this);
            // Each holder keeps a single background drawable and recolors it on every bind,
            // instead of allocating a new one.
            background = new GradientDrawable();
            background.setCornerRadius(DensityUtil.dp2px(activity, 4.0f));
        }

        public void bind(int position) {
            int color;
            // Colors repeat every four cells; for example, position 6 gives 6 % 4 = 2, which
            // selects frame_color_2.
            switch (position % 4) {
                case 1:
                    color = activity.getResources().getColor(ColorIds.frame_color_1);
                    break;
                case 2:
                    color = activity.getResources().getColor(ColorIds.frame_color_2);
                    break;
                case 3:
                    color = activity.getResources().getColor(ColorIds.frame_color_3);
                    break;
                case 0:
                    color = activity.getResources().getColor(ColorIds.frame_color_0);
                    break;
                default:
                    color = Color.WHITE;
                    break;
            }
            background.setColor(color);
            itemView.setBackground(background);

            // frameIndex takes the type value at this position, which is the value compared with
            // selectedIndex and applied to the sticker.
            frameIndex = adapter.types[position];
            image.setImageResource(adapter.icons[position]);
            updateSelection();
        }

        /**
         * Casts itemView to FrameLayout, so the root of frame_item must be a FrameLayout.
         */
        public void updateSelection() {
            ((FrameLayout) itemView).setForeground(frameIndex == selectedIndex ?
                    ContextCompat.getDrawable(activity, DrawableIds.frame_selected) : null);
        }

        @Override
        public void onClick(View v) {
            if (stickerView.getCurrentTextSticker() != null) {
                TextSticker sticker = stickerView.getCurrentTextSticker();
                // Tapping the type the sticker already has does nothing: no history entry is made
                // and no refresh happens.
                if (frameIndex != sticker.getType()) {
                    applyWithHistory(sticker, new Runnable() {
                        @Override
                        public void run() {
                            sticker.setType(frameIndex);
                            // The text is laid out again after the type changes, so its layout
                            // follows the new frame.
                            sticker.layoutText();
                        }
                    });

                    // Only these two parent panel types receive a refresh call; any other
                    // SlidePanel gets none.
                    if (parent instanceof StickerEditPanel) {
                        ((StickerEditPanel) parent).refreshPage();
                    } else if (parent instanceof GridCollageToolPanel) {
                        ((GridCollageToolPanel) parent).resetThirdPage();
                    }

                    // The selection is moved only after the change is applied, and then every cell
                    // updates its check mark through the payload path.
                    selectedIndex = frameIndex;
                    adapter.refreshChecks();
                }
            }
        }
    }


    /**
     * Applies an edit to the given sticker, which callers pass as a Runnable so that snapshot
     * capture can wrap it when history is on.
     */
    public void applyWithHistory(TextSticker sticker, Runnable runnable) {
        // Without history, the change is applied and redrawn only. With history, recordBefore must
        // run before the change and recordAfter after it, so the entry captures both states.
        if (!recordHistory) {
            runnable.run();
            stickerView.invalidate();
        } else {
            EditSnapshot snapshot = new EditSnapshot(sticker);
            snapshot.recordBefore();
            runnable.run();
            stickerView.invalidate();
            snapshot.recordAfter();
            CommandHistory.getInstance().addRecord(snapshot);
        }
    }
}
