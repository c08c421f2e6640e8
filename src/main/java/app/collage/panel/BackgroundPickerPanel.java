/*
 * Shows a horizontal strip of images from which the user picks the collage background, and
 * previews each pick on the layout at once. showIn puts the panel on screen and remembers the
 * layout's current background object, path and blur level. A tap on an item then writes the new
 * path and a blur level of 125 straight into the layout and starts a Glide bitmap load for it.
 * apply compares the remembered path with the layout's path and writes the remembered background
 * back when they differ. The done button keeps a pick by overwriting the remembered path first.
 */
package app.collage.panel;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ids.DimenIds;
import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;
import app.photo.editor.common.callback.PanelCallback;
import app.util.ImageLoader;
import app.util.blur.BlurListener;
import collage.decoration.SpacingDecoration;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;

import java.util.List;

public class BackgroundPickerPanel implements View.OnClickListener, PanelCallback {
    private View panelView;
    private GridCollageActivity activity;
    private List<String> imagePaths;
    /**
     * pendingPath, pendingValue and pendingImage hold the background as it stood when showIn ran.
     * apply restores them unless the done button has replaced pendingPath.
     */
    private String pendingPath;
    private int pendingValue;
    private FrameLayout container;
    private JigsawModelLayout modelLayout;
    private CollageBackgroundPanel panelHost;
    private Object pendingImage;
    /**
     * Adapter position of the item drawn with a check mark, where -1 means none.
     */
    private int selectedPosition = -1;
    private ImageAdapter adapter;

    public BackgroundPickerPanel(GridCollageActivity activity, JigsawModelLayout modelLayout,
                                 CollageBackgroundPanel panelHost, List<String> imagePaths, String title) {
        this.activity = activity;
        this.modelLayout = modelLayout;
        this.panelHost = panelHost;
        this.imagePaths = imagePaths;
        // The collage container whose foreground bind clears when the selected item is drawn.
        container = (FrameLayout) activity.findViewById(ResourceIds.collage_container);
        panelView = activity.getLayoutInflater().inflate(LayoutIds.background_picker_panel, null);

        // Consume touches so they don't reach the views below the panel
        panelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        TextView titleView = (TextView) panelView.findViewById(ResourceIds.title_text);
        titleView.setText(title);

        RecyclerView recyclerView = (RecyclerView) panelView.findViewById(ResourceIds.recycler_view);
        int spacingPx = this.activity.getResources().getDimensionPixelSize(DimenIds.item_spacing);
        // One spacing size in pixels from resources is handed to the decoration for the gaps
        // between items.
        recyclerView.addItemDecoration(new SpacingDecoration(spacingPx, true, false));
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false));
        adapter = new ImageAdapter();
        recyclerView.setAdapter(adapter);

        View closeButton = panelView.findViewById(ResourceIds.close_button);
        closeButton.setOnClickListener(this);
        View doneButton = panelView.findViewById(ResourceIds.done_button);
        doneButton.setOnClickListener(this);
    }

    @Override
    public void apply() {
        // Equal paths mean nothing new was tapped, the tapped image has the old path, or done was
        // pressed; in each case the layout keeps what it shows. showIn must run first, because
        // pendingPath is dereferenced here.
        if (!pendingPath.equals(modelLayout.getBackgroundPath())) {
            modelLayout.setBackgroundObject(pendingImage);
            modelLayout.setBackgroundPath(pendingPath);
            modelLayout.setBlurProgress(pendingValue);
        }
        // Runs whether or not the old background was written back.
        panelHost.updateForeground();
    }

    public void showIn(PanelContainer panelContainer) {
        panelContainer.show(this, panelView);
        // Remember the current background so it can be restored
        pendingImage = modelLayout.getBackgroundObject();
        pendingPath = modelLayout.getBackgroundPath();
        pendingValue = modelLayout.getBlurProgress();

        // Copy the bitmap and mark the matching item as selected
        if (pendingImage instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) pendingImage;
            pendingImage = Bitmap.createBitmap(bitmap);
            selectedPosition = imagePaths.indexOf(pendingPath);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.close_button) {
            // Close leaves the remembered path as it was, so apply writes the old background back
            // if a different image was tapped.
            activity.onBackPressed();
        } else if (id == ResourceIds.done_button) {
            // Makes apply see no change, so the chosen background is kept.
            pendingPath = modelLayout.getBackgroundPath();
            activity.onBackPressed();
        }
    }

    /**
     * One item per entry of imagePaths, and each item is bound by its holder.
     */
    private class ImageAdapter extends RecyclerView.Adapter<BackgroundPickerPanel.ImageHolder> {
        @Override
        public int getItemCount() {
            return imagePaths.size();
        }

        @Override
        public void onBindViewHolder(BackgroundPickerPanel.ImageHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public BackgroundPickerPanel.ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BackgroundPickerPanel.ImageHolder(LayoutInflater.from(activity).inflate(LayoutIds.background_picker_item, parent, false));
        }
    }

    private class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private AppCompatImageView checkView;

        public ImageHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(ResourceIds.item_image);
            checkView = (AppCompatImageView) itemView.findViewById(ResourceIds.item_check);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            ImageLoader.loadImage(activity, imagePaths.get(position), imageView);

            // Update the selected state
            if (selectedPosition == getAdapterPosition()) {
                checkView.setVisibility(View.VISIBLE);
                // Clear the foreground once a background image is selected
                if (container.getForeground() != null) {
                    container.setForeground(null);
                }
            } else {
                checkView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // While the adapter has no position for this holder, the tap is ignored, so imagePaths
            // is never indexed with -1.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // Both the old and the new positions are rebound so the check mark moves. With
            // selectedPosition 2 and a tap on item 5, items 2 and 5 redraw: item 2 without the
            // check and item 5 with it.
            if (selectedPosition >= 0) adapter.notifyItemChanged(selectedPosition);
            selectedPosition = getAdapterPosition();
            adapter.notifyItemChanged(selectedPosition);

            // Load the chosen image for the layout's background
            RequestBuilder<Bitmap> builder = Glide.with(activity).asBitmap().dontAnimate();
            builder.load(imagePaths.get(getAdapterPosition()));
            builder.into(new BlurListener(modelLayout));

            // Path and level are set right away on every tap, and the level is reset to 125 each
            // time. apply compares this path with the remembered one.
            modelLayout.setBackgroundPath(imagePaths.get(getAdapterPosition()));
            modelLayout.setBlurProgress(125);
        }
    }
}
