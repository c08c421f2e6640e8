/*
 * Lets the user apply a 2D or 3D mirror layout to the editor's current bitmap and save the result
 * back to the hosting activity. onCreateView loads the layouts of both types, puts a "none" entry
 * at the front of each list and shows them as two horizontal lists in a pager that only the tab
 * buttons can switch. Each tab remembers its own selection, and both list clicks and tab switches
 * go through applyMirror, which either shows the plain preview or configures the MirrorView.
 * Saving takes a square snapshot off the UI thread and hands it to the activity on the UI thread.
 */
package app.editor.brush;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ids.DimenIds;
import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;
import app.res.ids.StringRes;
import app.util.AppSettings;
import app.photo.editor.util.task.BackgroundTask;
import app.photo.editor.util.transform.RoundedCornerTransform;
import collage.decoration.SpacingDecoration;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.myview.UnderLineTextView;
import com.prisario.photoeditor.myview.mirror.MirrorView;
import com.prisario.photoeditor.myview.mirror.model.LayoutInfo;
import com.prisario.photoeditor.myview.mirror.model.MirrorType;
import com.prisario.photoeditor.myview.mirror.util.LayoutLoader;
import com.prisario.photoeditor.myview.viewpager.NoScrollViewPager;
import com.lb.library.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class MirrorFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {
    private PhotoEditorActivity activity;
    private MirrorView mirrorView;
    private ImageView previewImage;
    private UnderLineTextView twoDTab;
    private UnderLineTextView threeDTab;
    private NoScrollViewPager viewPager;
    /**
     * Both lists begin with a "none" entry at index 0, followed by the layouts returned by
     * LayoutLoader.
     */
    private List<LayoutInfo> twoDItems;
    private List<LayoutInfo> threeDItems;
    private TwoDAdapter twoDAdapter;
    private ThreeDAdapter threeDAdapter;
    /**
     * The current choice on each tab, kept separately so that switching tabs restores what that
     * tab last showed. Item holders compare against these to draw the highlight.
     */
    private LayoutInfo selectedTwoD;
    private LayoutInfo selectedThreeD;
    /**
     * One drawable shared by every list item and set as the foreground of whichever item is
     * selected.
     */
    private Drawable selectedDrawable;
    private Bitmap originalBitmap;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast fails with ClassCastException if the host is not a PhotoEditorActivity, because
        // the fragment relies on its loading, bitmap and back-navigation methods.
        activity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.backButton) {
            activity.onBackPressed();
        } else if (id == ResourceIds.saveButton) {
            // 复位两个都回退
            if ((twoDTab.isSelected() && selectedTwoD.getNumber() == 0) || (threeDTab.isSelected() && selectedThreeD
                .getNumber() == 0)) {
                activity.onBackPressed();
                return;
            }
            activity.showLoading(true);
            BackgroundTask.execute(new Runnable() {
                @Override
                public void run() {
                    // The output is a square whose side is the smaller of the two configured
                    // limits. For example, limits 1080 and 1920 with a 540x720 view give
                    // targetSize 1080, sw 2.0 and sh 1.5. The snapshot is then 1080x1080 whatever
                    // the view's aspect ratio.
                    final int targetSize = Math.min(AppSettings.getInstance().getMaxWidth(), AppSettings.getInstance().getMaxHeight());
                    float sw = 1.0f * targetSize / mirrorView.getWidth();
                    float sh = 1.0f * targetSize / mirrorView.getHeight();
                    final Bitmap bitmap = mirrorView.createSnapshot(sw, sh, targetSize, targetSize);
                    // The new bitmap and the loading state are handed to the activity only on the
                    // UI thread, and the screen is closed after the bitmap has been set.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showLoading(false);
                            activity.setCurrentBitmap(bitmap);
                            activity.onBackPressed();
                        }
                    });
                }
            });
        } else if (id == ResourceIds.twoDTab) {
            // 切换2d
            if (twoDTab.isSelected()) {
                return;
            }
            twoDTab.setSelected(true);
            threeDTab.setSelected(false);
            // Page 0 holds the 2D list and page 1 the 3D list, in the order they are added in
            // onCreateView. The switch is not animated.
            viewPager.setCurrentItem(0, false);
            // Re-applies this tab's remembered selection so that the preview matches the newly
            // visible list.
            applyMirror(selectedTwoD);

        } else if (id == ResourceIds.threeDTab) {
            // 切换3d
            if (threeDTab.isSelected()) {
                return;
            }
            twoDTab.setSelected(false);
            threeDTab.setSelected(true);
            viewPager.setCurrentItem(1, false);
            applyMirror(selectedThreeD);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentMirror, null);
        mirrorView = view.findViewById(ResourceIds.mirrorView);
        previewImage = view.findViewById(ResourceIds.previewImage);
        twoDTab = view.findViewById(ResourceIds.twoDTab);
        threeDTab = view.findViewById(ResourceIds.threeDTab);
        viewPager = view.findViewById(ResourceIds.viewPager);
        view.findViewById(ResourceIds.backButton).setOnClickListener(this);
        view.findViewById(ResourceIds.saveButton).setOnClickListener(this);
        twoDTab.setOnClickListener(this);
        threeDTab.setOnClickListener(this);
        // The activity's current bitmap feeds both the mirror renderer and the plain preview shown
        // for the "none" choice.
        originalBitmap = activity.getCurrentBitmap();
        mirrorView.setSourceBitmap(originalBitmap);
        previewImage.setImageBitmap(originalBitmap);
        twoDItems = new ArrayList<>();
        threeDItems = new ArrayList<>();

        twoDItems.addAll(LayoutLoader.getInstance(activity).getLayouts(MirrorType.TWO_D));
        threeDItems.addAll(LayoutLoader.getInstance(activity).getLayouts(MirrorType.THREE_D));

        // These placeholders take index 0 and get an empty thumbnail path. bind and applyMirror
        // treat an entry whose number is 0 as the "none" option.
        LayoutInfo noneTwoD = new LayoutInfo();
        noneTwoD.setThumbPath("");
        LayoutInfo noneThreeD = new LayoutInfo();
        noneThreeD.setThumbPath("");
        twoDItems.add(0, noneTwoD);
        threeDItems.add(0, noneThreeD);

        // Index 1 is the first loaded layout, so each tab starts with a real mirror rather than
        // "none". This needs at least one layout of each type, or get(1) throws
        // IndexOutOfBoundsException.
        selectedTwoD = twoDItems.get(1);
        selectedThreeD = threeDItems.get(1);
        // The first layout is applied through post, which runs it from the view's message queue
        // after this setup returns. It is given a null overlay bitmap, unlike applyMirror, which
        // loads one when the layout has an overPath.
        mirrorView.post(new Runnable() {
            @Override
            public void run() {
                mirrorView.setLayoutInfo(null, selectedTwoD);
            }
        });
        twoDTab.setSelected(true);
        // Swiping is turned off so the page can only change through the tab clicks, which also
        // keep the tab state and the mirror in step.
        viewPager.setScrollEnabled(false);

        final int padding = activity.getResources().getDimensionPixelSize(DimenIds.itemSpacing);
        selectedDrawable = ContextCompat.getDrawable(activity, DrawableIds.itemSelectedForeground);

        List<View> list = new ArrayList<>();
        RecyclerView twoDView = new RecyclerView(activity);
        twoDView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        twoDView.setLayoutManager(layoutManager);
        // Both lists use the same horizontal layout and the same item spacing in pixels. They
        // differ only in their adapter and data.
        twoDView.addItemDecoration(new SpacingDecoration(padding, true, false, padding, padding));
        twoDAdapter = new TwoDAdapter(activity, twoDItems);
        twoDView.setAdapter(twoDAdapter);

        RecyclerView threeDView = new RecyclerView(activity);
        threeDView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        threeDView.setLayoutManager(layoutManager);
        threeDView.addItemDecoration(new SpacingDecoration(padding, true, false, padding, padding));
        threeDAdapter = new ThreeDAdapter(activity, threeDItems);
        threeDView.setAdapter(threeDAdapter);

        list.add(twoDView);
        list.add(threeDView);
        // The two RecyclerViews are created here and passed in as finished pages, so the pager
        // adapter only attaches and detaches them.
        MirrorPagerAdapter adapter = new MirrorPagerAdapter(list);
        viewPager.setAdapter(adapter);
        return view;
    }

    /**
     * A fixed set of prebuilt pages. Each page's view is itself the key object, which is why
     * isViewFromObject compares by identity.
     */
    private static class MirrorPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        private List<View> views;

        public MirrorPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views == null ? 0 : views.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The same View instance is added and returned on every call, so the pager keeps no
            // state per page beyond the list it was given.
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Only detaches the view. The instance stays in the list and is added again the next
            // time instantiateItem is called for this position.
            container.removeView(views.get(position));
        }
    }

    /**
     * Shows the 2D list, and shares the selection state with the fragment through selectedTwoD.
     */
    private class TwoDAdapter extends RecyclerView.Adapter<TwoDViewHolder> {
        private List<LayoutInfo> items;
        private LayoutInflater inflater;

        public TwoDAdapter(Activity activity, List<LayoutInfo> items) {
            this.items = items;
            inflater = activity.getLayoutInflater();
        }

        private void refreshChecked() {
            // Sends a "check" payload to every row so that only the highlight is redrawn and the
            // thumbnails are not loaded again.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @NonNull
        @Override
        public TwoDViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TwoDViewHolder(inflater.inflate(LayoutIds.itemMirror, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TwoDViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull TwoDViewHolder holder, int position, @NonNull List<Object> payloads) {
            // With no payload, super falls back to the two-argument overload and does a full bind.
            // Any payload, such as "check" from refreshChecked, only updates the highlight.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection();
            }
        }
    }

    /**
     * Mirrors TwoDAdapter for the 3D list, and uses selectedThreeD and threeDAdapter instead.
     */
    private class ThreeDAdapter extends RecyclerView.Adapter<ThreeDViewHolder> {
        private List<LayoutInfo> items;
        private LayoutInflater inflater;

        public ThreeDAdapter(Activity activity, List<LayoutInfo> items) {
            this.items = items;
            inflater = activity.getLayoutInflater();
        }

        /**
         * The same payload-only refresh as the 2D adapter, applied to all 3D rows.
         */
        private void refreshChecked() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @NonNull
        @Override
        public ThreeDViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ThreeDViewHolder(inflater.inflate(LayoutIds.itemMirror, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ThreeDViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ThreeDViewHolder holder, int position, @NonNull List<Object> payloads) {
            // A full bind happens only without a payload. The "check" payload just redraws the
            // selection highlight.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection();
            }
        }
    }

    // 2D镜像item
    private class TwoDViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private FrameLayout container;
        private ImageView icon;
        private TextView title;
        private LayoutInfo item;

        public TwoDViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(ResourceIds.itemIcon);
            container = itemView.findViewById(ResourceIds.itemFrame);
            title = itemView.findViewById(ResourceIds.itemTitle);
            itemView.setOnClickListener(this);
        }

        /**
         * The "none" entry shows a fixed icon centred inside the frame. Real layouts load their
         * thumbnail with Glide, cropped and with 5 dp rounded corners. The highlight is updated in
         * both cases because recycled holders keep the previous item's foreground.
         */
        public void bind(LayoutInfo item) {
            this.item = item;
            if (item.getNumber() == 0) {
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                icon.setImageResource(DrawableIds.iconNone);
                title.setText(activity.getText(StringRes.none));
            } else {
                icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                RequestOptions requestOptions = new RequestOptions().transform(new RoundedCornerTransform(DensityUtil
                    .dpToPx(activity, 5.0F)));
                Glide.with(activity).load(item.getThumbPath()).apply(requestOptions).into(icon);
                title.setText(item.getName());
            }
            updateSelection();
        }

        public void updateSelection() {
            // Uses equals, not identity, to decide whether this row is the one selected on the 2D
            // tab.
            container.setForeground(selectedTwoD.equals(item) ? selectedDrawable : null);
        }

        @Override
        public void onClick(View v) {
            // Tapping the selected item again does nothing. Otherwise the mirror is updated first,
            // and then every row is refreshed so the old highlight is cleared.
            if (selectedTwoD.equals(item)) {
                return;
            }
            selectedTwoD = item;
            applyMirror(selectedTwoD);
            twoDAdapter.refreshChecked();
        }
    }

    // 3d镜像item
    private class ThreeDViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private FrameLayout container;
        private ImageView icon;
        private TextView title;
        private LayoutInfo item;

        public ThreeDViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(ResourceIds.itemIcon);
            container = itemView.findViewById(ResourceIds.itemFrame);
            title = itemView.findViewById(ResourceIds.itemTitle);
            itemView.setOnClickListener(this);
        }

        /**
         * The same binding rules as the 2D holder: a fixed icon for number 0 and a rounded,
         * cropped Glide thumbnail for everything else.
         */
        public void bind(LayoutInfo item) {
            this.item = item;
            if (item.getNumber() == 0) {
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                icon.setImageResource(DrawableIds.iconNone);
                title.setText(activity.getText(StringRes.none));
            } else {
                icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                RequestOptions requestOptions = new RequestOptions().transform(new RoundedCornerTransform(DensityUtil
                    .dpToPx(activity, 5.0F)));
                Glide.with(activity).load(item.getThumbPath()).apply(requestOptions).into(icon);
                title.setText(item.getName());
            }
            updateSelection();
        }

        public void updateSelection() {
            // Highlights this row only when it equals the selection stored for the 3D tab.
            container.setForeground(selectedThreeD.equals(item) ? selectedDrawable : null);
        }

        @Override
        public void onClick(View v) {
            // A repeated tap does nothing. A new choice becomes the 3D selection, is applied, and
            // then all 3D rows refresh their highlight.
            if (selectedThreeD.equals(item)) {
                return;
            }
            selectedThreeD = item;
            applyMirror(selectedThreeD);
            threeDAdapter.refreshChecked();
        }
    }

    /**
     * Chooses between three cases. Number 0 shows the unmodified preview. A layout with no
     * overPath is applied immediately with no overlay. Otherwise the overlay bitmap is loaded
     * first and applied later.
     */
    public void applyMirror(final LayoutInfo layoutInfo) {
        if (layoutInfo.getNumber() == 0) {
            mirrorView.setVisibility(View.GONE);
            previewImage.setVisibility(View.VISIBLE);
        } else if (layoutInfo.getOverPath() == null) {
            mirrorView.setVisibility(View.VISIBLE);
            previewImage.setVisibility(View.GONE);
            mirrorView.setLayoutInfo(null, layoutInfo);
        } else {
            mirrorView.setVisibility(View.VISIBLE);
            previewImage.setVisibility(View.GONE);
            // Glide's submit().get() blocks until the bitmap is ready, so the load runs on a
            // background task instead of the UI thread.
            BackgroundTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        com.bumptech.glide.RequestBuilder<Bitmap> requestBuilder = Glide.with(activity).asBitmap();
                        requestBuilder.load(layoutInfo.getOverPath());
                        final Bitmap bitmap = requestBuilder.submit().get();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The load is asynchronous, so the user may have picked another
                                // item or switched tabs in the meantime. The result is applied
                                // only if this exact LayoutInfo is still the active tab's
                                // selection. Otherwise the late bitmap is discarded.
                                if (layoutInfo == (twoDTab.isSelected() ? selectedTwoD : selectedThreeD)) {
                                    mirrorView.setLayoutInfo(bitmap, layoutInfo);
                                }
                            }
                        });
                    } catch (ExecutionException e) {
                        // When loading fails or is interrupted, the error is only printed. The
                        // mirror view stays visible with whatever layout it had before.
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
