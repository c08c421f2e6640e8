/*
 * Shows the templates for the collage's current layout as a horizontal strip of thumbnails and
 * applies the one the user taps. updateList derives the template list from the layout key and
 * finds the current template's position, which the adapter tints with the selected colour. A tap
 * sets the template on the jigsaw layout, asks the activity to resize the collage and repaints the
 * old and new selected rows. showIn and bringToFront both rebuild the whole list.
 */
package app.collage.panel;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ids.ColorIds;
import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;

import collage.decoration.SpacingDecoration;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.prisario.photoeditor.myview.picker.CollageTemplateProvider;
import com.prisario.photoeditor.myview.picker.TemplatePicker;
import com.prisario.photoeditor.myview.template.CollageLayoutType;
import com.prisario.photoeditor.myview.template.TemplateItem;
import com.lb.library.DensityUtil;

import java.util.List;

public class CollageItemPanel {
    private GridCollageActivity activity;
    private JigsawModelLayout jigsawLayout;
    private View panelView;
    private ItemAdapter itemAdapter;
    private int selectedIndex;

    public CollageItemPanel(GridCollageActivity activity, JigsawModelLayout jigsawLayout) {
        this.activity = activity;
        this.jigsawLayout = jigsawLayout;
        panelView = activity.getLayoutInflater().inflate(LayoutIds.PANEL_COLLAGE_ITEM, null);
        // Returning true consumes touches that reach the panel view itself, so they are not passed
        // on to views beneath it.
        panelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 禁止滑动面板
                return true;
            }
        });

        RecyclerView recyclerView = (RecyclerView) panelView.findViewById(ResourceIds.RECYCLER_VIEW);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        int padding = DensityUtil.dp2px(activity, 6);
        // Six dp on the left and right of every thumbnail, so neighbours sit twelve dp apart; no
        // vertical spacing.
        recyclerView.addItemDecoration(new SpacingDecoration(padding, true, false));
        itemAdapter = new ItemAdapter();
        recyclerView.setAdapter(itemAdapter);
    }

    public void showIn(FrameLayout parent) {
        parent.addView(panelView);
        updateList(true);
    }

    public void bringToFront(FrameLayout parent) {
        parent.bringChildToFront(panelView);
        updateList(true);
    }

    /**
     * With updateCount true the list is replaced and fully rebound; with false only the old and
     * new selected rows are rebound. A current template not found in the list falls back to
     * position 0.
     */
    public void updateList(boolean updateCount) {
        CollageLayoutType layoutType = TemplatePicker.toLayoutType(jigsawLayout.getLayoutKey());
        List<TemplateItem> data = CollageTemplateProvider.getInstance(activity).getTemplates(layoutType);
        int position = data.indexOf(jigsawLayout.getCurrentTemplate());
        if (position < 0) {
            position = 0;
        }

        if (!updateCount) {
            // Notified before selectedIndex changes, so the previous row is rebound and, no longer
            // matching, loses the highlight.
            itemAdapter.notifyItemChanged(selectedIndex);
        }
        selectedIndex = position;
        if (updateCount) {
            // setItems rebinds every row, which also paints the new selection, so no separate
            // notify is needed.
            itemAdapter.setItems(data);
        } else {
            itemAdapter.notifyItemChanged(selectedIndex);
        }
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {
        List<TemplateItem> items;

        @Override
        public int getItemCount() {
            // items is assigned only by setItems, which updateList(true) reaches from showIn and
            // bringToFront.
            return items.size();
        }

        public TemplateItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int type) {
            return new ItemHolder(activity.getLayoutInflater().inflate(LayoutIds.ITEM_COLLAGE_TEMPLATE, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            // A full bind reloads the thumbnail from its layout path, skipping Glide's memory
            // cache and relying on its disk cache.
            Glide.with(activity).load(getItem(position).getLayoutPath())
                    .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView);
            updateSelection(holder, position);
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position, List<Object> payloads) {
            // A non-empty payload, as sent by a tap, recolours the row without reloading the
            // image; an empty one falls through to the full bind.
            if (payloads.isEmpty())
                super.onBindViewHolder(holder, position, payloads);
            else
                updateSelection(holder, position);
        }

        private void updateSelection(ItemHolder holder, int position) {
            // Unselected thumbnails get an opaque white filter rather than none.
            int selectedColor = (position == selectedIndex ? activity.getResources().getColor(ColorIds.SELECTED) : 0xFFFFFFFF);
            holder.imageView.setColorFilter(selectedColor);
        }

        public void setItems(List<TemplateItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppCompatImageView imageView;

        ItemHolder(View itemView) {
            super(itemView);
            imageView = (AppCompatImageView) itemView.findViewById(ResourceIds.ITEM_IMAGE);
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A holder with no adapter position, such as one whose item was removed, ignores the
            // tap.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            TemplateItem data = itemAdapter.getItem(getAdapterPosition());
            jigsawLayout.setTemplate(data);
            // Passes the layout's present width and height, so the collage is resized to its
            // current size after the template changes.
            activity.resizeCollage(jigsawLayout.getWidth(), jigsawLayout.getHeight(), false);
            // The payload 0 sends both rows down the recolour-only bind path instead of reloading
            // their thumbnails.
            itemAdapter.notifyItemChanged(selectedIndex, 0);
            selectedIndex = getAdapterPosition();
            itemAdapter.notifyItemChanged(selectedIndex, 0);
        }
    }
}
