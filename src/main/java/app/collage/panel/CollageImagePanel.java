/*
 * Shows the collage's own photos as background candidates in a horizontal list behind a leading
 * add tile, with a blur seek bar and confirm and cancel buttons. show takes a snapshot of the
 * layout's background, path and blur and refills the list. Tapping a photo, or a picked image
 * arriving through addAndSelectPath, sets it as the layout background and loads a blurred copy
 * through BlurListener. Releasing the seek bar blurs the current photo again, and apply puts the
 * snapshot back if path or blur changed, then lets CollageBackgroundPanel resync its overlay
 * state.
 */
package app.collage.panel;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.lb.library.DensityUtil;

import app.res.ids.ColorIds;
import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;
import collage.decoration.SpacingDecoration;
import app.photo.editor.common.callback.PanelCallback;
import app.util.ActivityLauncher;
import app.util.ImageLoader;
import app.util.blur.BlurListener;
import app.util.blur.BlurParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CollageImagePanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, PanelCallback {
    private GridCollageActivity activity;
    private JigsawModelLayout jigsawLayout;
    /**
     * Collage container; its overlay foreground is cleared when a photo is bound as the selected
     * background.
     */
    private FrameLayout frameLayout;

    private ImagePathAdapter pathAdapter;
    private View panelView;
    /**
     * Blur control, hidden on reload and shown once a photo is selected; its progress divided by
     * 10 gives the blur radius.
     */
    private final AppCompatSeekBar seekBar;

    /**
     * Adapter position 0 is the add tile, bound with a null path; any position p > 0 shows
     * paths.get(p - 1).
     */
    class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatImageView image;
        AppCompatImageView selectedMark;

        ImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(ResourceIds.image_item);
            selectedMark = itemView.findViewById(ResourceIds.image_selected);
            itemView.setOnClickListener(this);
        }

        public void bind(String path) {
            if (path == null) {
                int padding = DensityUtil.dp2px(activity, 13.0F);
                image.setPadding(padding, padding, padding, padding);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                image.setBackgroundColor(activity.getResources().getColor(ColorIds.add_image_background));
                image.setImageResource(DrawableIds.ic_add_image);
                selectedMark.setVisibility(View.GONE);
            } else {
                image.setPadding(0, 0, 0, 0);
                // selectedIndex is kept in adapter positions, so it compares directly with
                // getAdapterPosition. Binding the selected photo also shows the seek bar and drops
                // any overlay foreground on the collage container.
                if (selectedIndex == getAdapterPosition()) {
                    selectedMark.setVisibility(View.VISIBLE);
                    seekBar.setVisibility(View.VISIBLE);
                    if (frameLayout.getForeground() != null) {
                        frameLayout.setForeground(null);
                    }
                } else {
                    selectedMark.setVisibility(View.GONE);
                }
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Holders are recycled between the add tile and photos, so the add tile's
                // background is removed here.
                image.setBackground(null);
                ImageLoader.loadThumbnail(activity, path, image);
            }
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            // NO_POSITION means the holder has no current adapter position, so the tap is ignored.
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            if (pos == 0) {
                ActivityLauncher.pickImage(activity, 6);
            } else {
                List<String> pathList = pathAdapter.getPaths();
                // pos - 1 turns the adapter position into a list index; for example, position 3
                // reads paths.get(2).
                final String photoPath = pathList.get(pos - 1);
                // Tapping the current background does nothing, so its blur is not reloaded.
                if (photoPath.equals(jigsawLayout.getBackgroundPath())) {
                    return;
                }
                int progress = seekBar.getProgress();
                seekBar.setVisibility(View.VISIBLE);
                jigsawLayout.setBackgroundPath(photoPath);
                jigsawLayout.setBlurProgress(progress);
                // The blur radius is progress / 10, so a progress of 45 gives 4.5; BlurParams also
                // gets the activity's background size, and BlurListener receives the result for
                // the layout.
                ImageLoader.loadIntoTarget(activity, new BlurParams(progress / 10f, activity.getBackgroundSize()), photoPath, new BlurListener(jigsawLayout));
                // The old selection is redrawn to hide its mark and then the new one to show it;
                // -1 means nothing was selected.
                if (selectedIndex >= 0) {
                    pathAdapter.notifyItemChanged(selectedIndex);
                }
                selectedIndex = getAdapterPosition();
                pathAdapter.notifyItemChanged(selectedIndex);
            }
        }
    }

    private class ImagePathAdapter extends RecyclerView.Adapter<ImageHolder> {
        /**
         * Photo paths without the add tile; they start as an empty list, so the count is size + 1.
         */
        private List<String> paths = new ArrayList<>();

        ImagePathAdapter() {
        }

        @Override
        public int getItemCount() {
            return paths != null ? paths.size() + 1 : 1;
        }

        /**
         * Inserts at the front of the list, which is adapter position 1 because the add tile holds
         * position 0.
         */
        void addPath(String path) {
            paths.add(0, path);
            notifyItemInserted(1);
        }

        public List<String> getPaths() {
            return paths;
        }

        @Override
        public void onBindViewHolder(ImageHolder holder, int position) {
            holder.bind(position > 0 ? paths.get(position - 1) : null);
        }

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImageHolder(activity.getLayoutInflater().inflate(LayoutIds.item_background_image, parent, false));
        }

        /**
         * Rebuilds paths from the activity's photo paths and the layout's collage photos through a
         * HashSet, which drops duplicates and leaves the order to the set. The selection is then
         * found in adapter terms: a background at list index 2 gives selectedIndex 3, and a
         * background not in the list gives -1.
         */
        public void reloadPaths() {
            paths.clear();
            HashSet<String> allPaths = new HashSet<>();
            List<CollagePhoto> pathList = jigsawLayout.getCollagePhotos();
            ArrayList<String> intentPaths = activity.getPhotoPaths();
            if (intentPaths != null) {
                allPaths.addAll(intentPaths);
            }
            for (CollagePhoto collagePhoto : pathList) {
                allPaths.add(collagePhoto.getPath());
            }
            paths.addAll(allPaths);
            selectedIndex = paths.indexOf(jigsawLayout.getBackgroundPath());
            if (selectedIndex >= 0) {
                selectedIndex += 1;
            }
            // Hidden here; binding the selected item shows it again.
            seekBar.setVisibility(View.GONE);
            notifyDataSetChanged();
        }
    }

    /**
     * Snapshot of the layout taken by show and written back by apply.
     */
    private String savedPath;
    private Object savedBitmap;
    private int savedProgress;
    /**
     * Adapter position of the selected photo, counting the add tile, or -1 for none.
     */
    private int selectedIndex;
    private CollageBackgroundPanel backgroundPanel;

    public CollageImagePanel(GridCollageActivity activity, JigsawModelLayout jigsawLayout, CollageBackgroundPanel backgroundPanel) {
        this.activity = activity;
        this.jigsawLayout = jigsawLayout;
        this.backgroundPanel = backgroundPanel;
        frameLayout = activity.findViewById(ResourceIds.collage_container);
        panelView = activity.getLayoutInflater().inflate(LayoutIds.panel_background_image, null);
        // Consumes every touch on the panel so it does not pass through to views behind it.
        panelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        panelView.findViewById(ResourceIds.button_cancel).setOnClickListener(this);
        panelView.findViewById(ResourceIds.button_confirm).setOnClickListener(this);
        RecyclerView imagePathView = panelView.findViewById(ResourceIds.image_recycler);
        imagePathView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        int spacing = DensityUtil.dp2px(activity, 4.0F);
        // Adds 4dp spacing between thumbnails.
        imagePathView.addItemDecoration(new SpacingDecoration(spacing, true, false));
        pathAdapter = new ImagePathAdapter();
        imagePathView.setAdapter(pathAdapter);
        seekBar = panelView.findViewById(ResourceIds.blur_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void apply() {
        // The snapshot is written back, and the seek bar moved with it, only when path or blur
        // progress differs from the saved values; the overlay state is resynced in either case.
        if (!savedPath.equals(jigsawLayout.getBackgroundPath()) || savedProgress != jigsawLayout.getBlurProgress()) {
            jigsawLayout.setBackgroundObject(savedBitmap);
            jigsawLayout.setBackgroundPath(savedPath);
            jigsawLayout.setBlurProgress(savedProgress);
            seekBar.setProgress(savedProgress);
        }
        backgroundPanel.updateForeground();
    }

    public void show(PanelContainer panelControl) {
        // The panel is shown first and the layout state is captured afterwards; the seek bar
        // starts at the saved blur before the list reload hides it.
        panelControl.show(this, panelView);
        savedBitmap = jigsawLayout.getBackgroundObject();
        // Bitmap backgrounds are kept as the result of Bitmap.createBitmap; other object types are
        // kept as they are.
        if (savedBitmap instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) savedBitmap;
            bitmap = Bitmap.createBitmap(bitmap);
            savedBitmap = bitmap;
        }
        savedPath = jigsawLayout.getBackgroundPath();
        savedProgress = jigsawLayout.getBlurProgress();
        seekBar.setProgress(savedProgress);
        pathAdapter.reloadPaths();
    }

    /**
     * Selects a path delivered from outside and adds it at the front if it is new; unlike a tap,
     * it applies the path even when it is already the background.
     */
    public void addAndSelectPath(String path) {
        int pathIndex = pathAdapter.paths.indexOf(path);
        if (pathIndex < 0) {
            // For a new path the old selection is redrawn first, then the path goes to the front
            // at position 1 and every other item moves down one.
            if (selectedIndex >= 0) {
                pathAdapter.notifyItemChanged(selectedIndex);
            }
            selectedIndex = 1;
            pathAdapter.addPath(path);
        } else {
            // Converts a list index to an adapter position; for example, index 0 becomes 1.
            pathIndex += 1;
            if (pathIndex != selectedIndex) {
                if (selectedIndex >= 0) {
                    pathAdapter.notifyItemChanged(selectedIndex);
                }
                selectedIndex = pathIndex;
                pathAdapter.notifyItemChanged(selectedIndex);
            }
        }
        // Applied the same way as a tap: the current blur progress, the new path, and a blurred
        // load at progress / 10.
        int progress = seekBar.getProgress();
        jigsawLayout.setBackgroundPath(path);
        jigsawLayout.setBlurProgress(progress);
        ImageLoader.loadIntoTarget(activity, new BlurParams(progress / 10f, activity.getBackgroundSize()), path, new BlurListener(jigsawLayout));
        seekBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case ResourceIds.button_confirm:
                // With the snapshot refreshed, a following apply finds nothing to restore.
                savedPath = jigsawLayout.getBackgroundPath();
                savedProgress = jigsawLayout.getBlurProgress();
                // confirm keeps the current background, then closes like cancel
            case ResourceIds.button_cancel:
                activity.onBackPressed();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only a Bitmap background with a non-empty path is blurred again; a colour or other
        // background ignores the seek bar.
        if (jigsawLayout.getBackgroundObject() instanceof Bitmap) {
            String path = jigsawLayout.getBackgroundPath();
            if (!TextUtils.isEmpty(path)) {
                // A progress of 80 gives a radius of 8.0; the new progress is stored on the layout
                // after the load has started.
                float radius = seekBar.getProgress() / 10f;
                ImageLoader.loadIntoTarget(activity, new BlurParams(radius, activity.getBackgroundSize()), path, new BlurListener(jigsawLayout));
                jigsawLayout.setBlurProgress(seekBar.getProgress());
            }
        }
    }
}
